/*
 * Status values that each pair a Chinese display label with a numeric code; the codes run from 0
 * to 8, with 4 absent.
 */
package com.ralrerio.shop.entity;

public enum BackStatus {

    FORRETURNMONEY("等待返款", 0),
    UNTREATED("未处理", 1),
    AUDITED("审核通过", 2),
    OVER("完成", 3),
    Received("已收货", 5),
    REFUSEMONEY("拒绝退款", 6),
    CLOSE("关闭", 7),
    CANCEL("取消", 8);

    private String name;
    private int status;

    private BackStatus(String name, int status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    /**
     * Enum constants are shared singletons, so this change is seen wherever the constant is used
     * and also changes what getStatus(String) matches.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Finds the code by exact label match; an unknown or null name returns -1. Example: 完成 gives
     * 3.
     */
    public static int getStatus(String name) {
        for (BackStatus c : BackStatus.values()) {
            if (c.getName().equals(name)) {
                return c.status;
            }
        }
        return -1;
    }
}
