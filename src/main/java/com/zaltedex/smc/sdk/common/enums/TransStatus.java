/*
 * Lists order states, each with a two-digit code and a description, and finds a state by its code
 * through a map built once when the enum loads.
 */
package com.zaltedex.smc.sdk.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 订单状态
 * </p>
 */
public enum TransStatus
{
    PROCESSING("00", "等待付款中"), SUCC("01", "付款成功"), FAIL("02", "付款失败"), TIMEOUT("03", "过期"), CANELSUCC(
            "04", "撤销成功"), REFUNDPROCESSING("05", "退款中"), REFUNDSUCC("06", "退款成功"), REFUNDFAIL(
            "07", "退款失败"), PARTREFUNDSUCCESS("08", "部分退款成功"), PAYED_RISKBLOCKED("09", "已支付风险订单"), 
            RISKAUDIT("10","风控审核中"), RISKAUDITFAILED("11","风险订单支付拒绝,退款中");
    
    private static Map<String, TransStatus> map = new HashMap<String, TransStatus>();
    static
    {
        for (TransStatus item : values())
        {
            // Codes are unique, so each maps to exactly one constant; getByCode returns null for
            // an unknown or null code such as "12".
            map.put(item.code, item);
        }
    }

    private String code;

    private String desc;

    public static TransStatus getByCode(String status)
    {
        return map.get(status);
    }

    /**
     * Only FAIL counts as failed; TIMEOUT, REFUNDFAIL and the risk states are neither failed nor
     * successful here.
     */
    public boolean isFailed()
    {
        return FAIL == this;
    }

    public boolean isSuccess()
    {
        return SUCC == this;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    TransStatus(String code, String desc)
    {
        this.code = code;
        this.desc = desc;
    }
}
