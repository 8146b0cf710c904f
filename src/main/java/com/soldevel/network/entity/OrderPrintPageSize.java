package com.soldevel.network.entity;

/**
 * Paper widths of receipt printers.
 */
public enum OrderPrintPageSize {
    /**
     * OrderPrintVo.pageSize holds these names, so renaming a constant breaks matching.
     */
    PAGE_SIZE_58,
    PAGE_SIZE_80
}
