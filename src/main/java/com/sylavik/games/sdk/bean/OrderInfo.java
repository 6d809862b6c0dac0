/*
 * Describes one order: the game's order id, product, price, server and role ids, an extra string
 * and an audit flag, filled by the setters or from JSON by fromJsonObject.
 */
package com.sylavik.games.sdk.bean;

import com.sylavik.games.sdk.data.JsonModel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 订单信息
 */
public class OrderInfo extends JsonModel implements Serializable {
    public String gameOrderId; //游戏的订单号
    public String productId; //商品 id
    /**
     * Boxed, so it stays null until it is set or parsed; fromJsonObject always assigns a value.
     */
    public Float price; //价格
    public String extra;
    public int gameServerId; //游戏的服务器id
    public String gameRoleId; //游戏的角色id
    public int audit;

    public int getAudit() {
        return audit;
    }

    public String getExtra() {
        return extra;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public int getGameServerId() {
        return gameServerId;
    }

    public Float getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public void setGameRoleId(String gameRoleId) {
        this.gameRoleId = gameRoleId;
    }

    public void setGameServerId(int gameServerId) {
        this.gameServerId = gameServerId;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public void fromJsonObject(JSONObject json) {
        super.fromJsonObject(json);
        if (json != null) {
            gameOrderId = json.optString("gameOrderId");
            productId = json.optString("productId");
            // optDouble returns NaN when price is absent or not numeric, so price becomes a Float
            // NaN rather than null or 0.
            price = (float) json.optDouble("price");
            extra = json.optString("extra");
            // A missing gameServerId becomes -1, while a missing audit value becomes 0; missing
            // strings become empty strings.
            gameServerId = json.optInt("gameServerId", -1);
            gameRoleId = json.optString("gameRoleId");
            // The audit field is read from the JSON key isAudit, not audit.
            audit = json.optInt("isAudit", 0);
        }
    }
}
