// Stand-in for the yingmei printer SDK (vendor AAR, not on public registries): search events.
package com.yingmei.printsdk.bean;

import java.util.List;

public interface SearchCallback {
    void startDevices();

    void findDevices(DeviceInfo deviceInfo);

    void stopDevices(List<DeviceInfo> devices);
}
