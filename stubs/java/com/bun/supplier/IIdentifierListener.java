// Stand-in for the MIIT mdid SDK (com.bun.supplier.IIdentifierListener): answer of MdidSdkHelper.InitSdk.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
