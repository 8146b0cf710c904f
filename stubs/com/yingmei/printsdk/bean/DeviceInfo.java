// Stand-in for the yingmei printer SDK (vendor AAR, not on public registries): a found printer.
package com.yingmei.printsdk.bean;

public class DeviceInfo {
    private final String did;
    private final String address;

    public DeviceInfo(String did, String address) {
        this.did = did;
        this.address = address;
    }

    public String getDid() {
        return did;
    }

    public String getAddress() {
        return address;
    }
}
