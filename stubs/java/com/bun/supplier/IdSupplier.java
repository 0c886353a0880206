// Stand-in for the MIIT mdid SDK (com.bun.supplier.IdSupplier): the device identifiers it found.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
