/*
 * Jackson bean of a receipt to print, holding a paper-width name, a title and three row lists for
 * the header, middle and footer. Each row is a list of column texts with a bold flag.
 */
package com.soldevel.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * An order receipt laid out by the page: a title and header, middle and footer rows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderPrintVo {
    /** An {@link OrderPrintPageSize} name. */
    private String pageSize;
    private String title;
    /**
     * Rows keep the order of the JSON array. A list missing from the answer is null, not empty.
     */
    private List<TableType> headerList;
    private List<TableType> middleList;
    private List<TableType> footerList;

    /**
     * Meant to match an OrderPrintPageSize name such as "PAGE_SIZE_58", but the string is not
     * checked here.
     */
    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<TableType> getHeaderList() {
        return headerList;
    }

    public void setHeaderList(List<TableType> headerList) {
        this.headerList = headerList;
    }

    public List<TableType> getMiddleList() {
        return middleList;
    }

    public void setMiddleList(List<TableType> middleList) {
        this.middleList = middleList;
    }

    public List<TableType> getFooterList() {
        return footerList;
    }

    public void setFooterList(List<TableType> footerList) {
        this.footerList = footerList;
    }

    /** One row: its columns' texts, printed bold or not. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TableType {
        /**
         * One text per column; nothing here makes rows have the same number of columns.
         */
        private List<String> values;
        /**
         * false when the key is absent.
         */
        private boolean bold;

        public List<String> getValues() {
            return values;
        }

        public void setValues(List<String> values) {
            this.values = values;
        }

        public boolean isBold() {
            return bold;
        }

        public void setBold(boolean bold) {
            this.bold = bold;
        }
    }
}
