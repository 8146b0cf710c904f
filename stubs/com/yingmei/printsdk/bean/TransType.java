// Stand-in for the yingmei printer SDK (vendor AAR, not on public registries): search transports.
package com.yingmei.printsdk.bean;

public enum TransType {
    TRANS_ALL
}
