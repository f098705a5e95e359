// Stand-in for the channel's SDK server (not the channel's code): its pay side, asked by SdkServer for the pay requests.
// The cashier page (ac=pay) opens an order for the signed-in player and links each pay channel to it; pay_order answers
// that order for the channel its link names (SUCCESS once it is paid); a channel's notice (paid) marks it paid; chkorder tells the game's order state.
package sdkserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cashier {

    public static class Order {
        public final String sn;
        public final String username;
        public final Map<String, String> form;
        public boolean paid;

        Order(String sn, String username, Map<String, String> form) {
            this.sn = sn;
            this.username = username;
            this.form = form;
        }
    }

    private static final String[] CHANNELS = {"alipay", "heepaywx", "heepayzfb", "zaltedex", "18zfwx"};
    private final Map<String, String> sessions;
    private final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    private int nextSn = 20001;

    Cashier(Map<String, String> sessions) {
        this.sessions = sessions;
    }

    /** A pay channel's notice to the server (e.g. WeChat after the player paid in its app): the order is paid. */
    public void paid(String sn) {
        orders.get(sn).paid = true;
    }

    /** The answer to a pay request, or null when the request is not one. */
    String answer(String ac, Map<String, String> form) throws JSONException {
        if ("pay".equals(ac)) {
            return page(form);
        } else if ("pay_order".equals(ac)) {
            return payOrder(orders.get(String.valueOf(form.get("order_sn"))), form.get("paytype"));
        } else if ("chkorder".equals(ac)) {
            String cpOrderId = form.get("cporderid");
            boolean signed = md5(cpOrderId + form.get("appid") + "YOUR_SIGN_SALT").equals(form.get("sign"));
            Order paid = null;
            for (Order order : orders.values()) {
                if (signed && order.paid && String.valueOf(cpOrderId).equals(order.form.get("cporderid"))) {
                    paid = order;
                }
            }
            return new JSONObject().put("code", paid != null ? 1 : 0).put("orderid", paid != null ? paid.sn : "").toString();
        }
        return null;
    }

    private synchronized String page(Map<String, String> form) {
        String username = form.get("sessionid") == null ? null : sessions.get(form.get("sessionid"));
        if (username == null) {
            return "<html><body>Please sign in.</body></html>";
        }
        Order order = new Order(String.valueOf(nextSn++), username, form);
        orders.put(order.sn, order);
        StringBuilder page = new StringBuilder("<html><body><p>" + form.get("productname") + " " + form.get("money") + "</p>");
        for (String channel : CHANNELS) {
            page.append("<a href=\"http://quickpay_").append(channel).append(":order_sn=").append(order.sn)
                    .append("&paytype=").append(channel).append("\">").append(channel).append("</a>");
        }
        page.append("<a href=\"weixin://wap/pay?prepayid=").append(order.sn).append("\">wechat</a>");
        return page.append("</body></html>").toString();
    }

    private String payOrder(Order order, String channel) throws JSONException {
        boolean heepay = "heepaywx".equals(channel) || "heepayzfb".equals(channel);
        if (order == null) {
            return heepay ? new JSONObject().put("token_id", "error").toString()
                    : "18zfwx".equals(channel) ? new JSONObject().put("code", 0).put("url", "").toString() : "";
        }
        if (order.paid) {
            return "SUCCESS";
        }
        String money = order.form.get("money");
        String product = order.form.get("productname");
        if ("alipay".equals(channel)) {
            return "partner=\"2088000000000000\"&out_trade_no=\"" + order.sn + "\"&subject=\"" + product + "\"&total_fee=\""
                    + money + "\"&notify_url=\"http://gateway.example/alipay_notify\"&sign=\"" + md5(order.sn + money) + "\"";
        } else if (heepay) {
            return new JSONObject().put("token_id", md5(order.sn + channel)).put("agent_id", "1664502")
                    .put("billno", order.sn).put("paytype", "heepaywx".equals(channel) ? "30" : "22")
                    .put("cporderid", order.form.get("cporderid")).toString();
        } else if ("zaltedex".equals(channel)) {
            return new JSONObject().put("orderNo", order.sn).put("amount", money).put("subject", product)
                    .put("sign", md5(order.sn + money)).toString();
        } else if ("18zfwx".equals(channel)) {
            return new JSONObject().put("code", 200).put("url", "http://pay.18zf.example/wx?order_sn=" + order.sn
                    + "&amount=" + money).toString();
        }
        return "";
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
