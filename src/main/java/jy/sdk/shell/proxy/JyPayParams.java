/*
 * An immutable payment request from the game: price, product, quantity, server and role, plus the
 * game's order id wrapped in a JyOrder.
 */
package jy.sdk.shell.proxy;

/**
 * 游戏传入的充值参数，金额单位为分
 */
public class JyPayParams {
    private final JyOrder jyOrder;
    /**
     * Example: an amount of 6.00 in the main currency unit is passed as 600.
     */
    private final int totalPrice;
    private final String productId;
    private final String productName;
    private final int buyNum;
    /**
     * A String here, while JyUserExtraData keeps serverId as an int.
     */
    private final String serverId;
    private final String roleId;

    public JyPayParams(String cpOrderId, int totalPrice, String productId, String productName, int buyNum, String serverId, String roleId) {
        this.jyOrder = new JyOrder(cpOrderId);
        this.totalPrice = totalPrice;
        this.productId = productId;
        this.productName = productName;
        this.buyNum = buyNum;
        this.serverId = serverId;
        this.roleId = roleId;
    }

    public JyOrder getJyOrder() {
        return jyOrder;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    /**
     * 游戏订单，msg 为游戏订单号
     */
    public static class JyOrder {
        /**
         * The game's order id, kept under the name msg and never changed.
         */
        private final String msg;

        public JyOrder(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }
}
