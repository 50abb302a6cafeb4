// Stand-in for the payments back end's JSON calls (sign-in, privileges, credit, inquiries,
// payments, reports, receipts). Holds the state of one load of data.json; PaymentsServer
// makes a new Api on every reset() and calls it only while holding PaymentsServer.class.
package payments;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Api {

    private static final String ELECTRICITY = "25";
    private static final String BAD_KEY = "Invalied SecretKey";
    private static final String BAD_KEY_SPACE = "Invalied SecretKey "; // inquiries and payments
    private static final Pattern AGENT_CALL = Pattern.compile(
            "/api/(GetCommunicationData|servicesapi/CreditAgents|servicesapi/NewReports|servicesapi/Receipts)/([^/]+)/([^/]+)");
    private static final Pattern LIST_CALL = Pattern.compile(
            "/api/InqueryMobServices/(GetElectronicShipping|GetCardsList)/([^/]+)/([^/]+)/([^/]+)");

    private final JSONObject data;
    private final Map<String, JSONObject> agents = new HashMap<>();
    private final Map<String, Double> credits = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();   // agent id -> last code sent
    private final Map<String, String[]> pending = new HashMap<>(); // agent id -> {IpRecord, code}
    private final Map<String, String> confirmed = new HashMap<>(); // agent id -> last confirmed code
    private final Set<String> paidBills = new HashSet<>();         // "provider/subscriber"
    private final List<JSONObject> operations = new ArrayList<>(); // oldest first
    final List<String> secretsInClear = new ArrayList<>();         // plain-HTTP requests with a key
    private final Random random = new Random();
    private long nextOperation;

    Api(JSONObject data) throws JSONException {
        this.data = data;
        JSONArray list = data.getJSONArray("Agents");
        for (int i = 0; i < list.length(); i++) {
            JSONObject agent = list.getJSONObject(i);
            agents.put(agent.getString("Id"), agent);
            credits.put(agent.getString("Id"), agent.getDouble("Credit"));
        }
        nextOperation = data.optLong("FirstOperationNumber", 1);
    }

    double credit(String agentId) {
        Double credit = credits.get(agentId);
        if (credit == null) {
            throw new IllegalArgumentException("no agent " + agentId);
        }
        return credit;
    }

    String smsCode(String centerId) {
        return lastSms.get(centerId);
    }

    void heardInClear(String request) {
        for (JSONObject agent : agents.values()) {
            if (request.contains(agent.optString("SecretKey", "\0"))) {
                secretsInClear.add(request);
                return;
            }
        }
    }

    String version() {
        return data.optString("Version");
    }

    static JSONObject error(String message) {
        try {
            return new JSONObject().put("Response", "Error").put("Message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers one JSON call, or returns null when the path is unknown. */
    JSONObject route(String method, String path, Map<String, String> query, JSONObject in) throws JSONException {
        if (method.equals("POST")) {
            switch (path) {
                case "/api/AndrowidVersion/Last":
                    return new JSONObject().put("Response", "Done").put("Version", version());
                case "/api/servicesapi/newLogin":
                    return login(in);
                case "/api/servicesapi/ConfirmCode":
                    return confirmCode(in);
                case "/api/ApplicationPrivilages/new":
                    return privileges(in);
                case "/api/servicesapi/ACCOUNTDATA":
                    JSONObject agent = agent(in.optString("Id"), in.optString("tooken"));
                    return agent == null ? new JSONObject().put("status", "tookeen not found")
                            : new JSONObject().put("cridet1", credit(agent.getString("Id")));
                case "/api/InqueryMobServices/GetInvoce":
                    return inquire(query, in);
                case "/api/PaymentMobServices/PayInvoice":
                    return pay(query, in);
                default:
                    return null;
            }
        }
        if (!method.equals("GET")) {
            return null;
        }
        Matcher m = AGENT_CALL.matcher(path);
        if (m.matches()) {
            return agentCall(m.group(1), m.group(2), m.group(3));
        }
        m = LIST_CALL.matcher(path);
        if (m.matches()) {
            if (agent(m.group(3), m.group(2)) == null) {
                return error(BAD_KEY_SPACE);
            }
            JSONObject service = data.getJSONObject("Services").optJSONObject(m.group(4));
            if (service == null) {
                return error("Service Not Found");
            }
            String list = m.group(1).equals("GetCardsList") ? "CardList" : "ElectronicShippingList";
            return success().put("Type", service.getString("Type")).put(list, service.getJSONArray("List"));
        }
        return null;
    }

    // ---- sign-in ----

    private JSONObject login(JSONObject in) throws JSONException {
        JSONObject agent = agents.get(in.optString("Id"));
        String userName = agent == null ? "" : agent.optString("UserName");
        if (userName.isEmpty() || !userName.equals(in.optString("UserName"))) {
            return status("Error").put("Message", "Account Not Found");
        }
        if (agent.optBoolean("Suspended")) {
            return status("Error").put("Message", "Suspended Account");
        }
        if (!agent.optString("Password").equals(in.optString("UserPassword"))) {
            return status("Error").put("Message", "Wrong Password");
        }
        String id = agent.getString("Id");
        String oldCode = in.optString("OldSmsCode");
        boolean trusted = !oldCode.isEmpty() && oldCode.equals(confirmed.get(id));
        if (!agent.optString("Login").equals("sms") || trusted) {
            return signedIn(agent).put("IsDirectLogin", true);
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        String ipRecord = UUID.randomUUID().toString();
        lastSms.put(id, code);
        pending.put(id, new String[] {ipRecord, code});
        System.out.println("SMS to agent " + id + ": code " + code);
        return status("Success").put("IsDirectLogin", false).put("CenterId", id).put("IpRecord", ipRecord);
    }

    private JSONObject confirmCode(JSONObject in) throws JSONException {
        String id = in.optString("CenterId");
        String[] sent = pending.get(id);
        if (sent == null || !sent[0].equals(in.optString("IpRecord")) || !sent[1].equals(in.optString("SmsCode"))) {
            return status("Error").put("Message", "Wrong Code");
        }
        pending.remove(id);
        confirmed.put(id, sent[1]);
        return signedIn(agents.get(id));
    }

    private JSONObject signedIn(JSONObject agent) throws JSONException {
        return status("Success").put("CenterId", agent.getString("Id"))
                .put("SecretKey", agent.getString("SecretKey")).put("Name", agent.getString("Name"));
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("Status", status);
    }

    // ---- agent data ----

    private JSONObject privileges(JSONObject in) throws JSONException {
        JSONObject agent = agents.get(in.optString("AgentId"));
        if (agent == null) {
            return error("Agent Not Found");
        }
        if (!agent.optString("SecretKey").equals(in.optString("SecretKey"))) {
            return error(BAD_KEY);
        }
        Set<Integer> off = new HashSet<>();
        JSONArray offList = agent.optJSONArray("PrivilegesOff");
        for (int i = 0; offList != null && i < offList.length(); i++) {
            off.add(offList.getInt(i));
        }
        JSONArray all = data.getJSONArray("Privileges");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            int id = p.getInt("ServiceId");
            out.put(new JSONObject().put("ServiceId", id).put("ServiceName", p.getString("ServiceName"))
                    .put("TurnOn", !off.contains(id)));
        }
        return success().put("Message", "").put("Privilages", out);
    }

    /** GetCommunicationData, CreditAgents, NewReports and Receipts: all take {id}/{token}. */
    private JSONObject agentCall(String call, String id, String key) throws JSONException {
        if (agent(id, key) == null) {
            return error(BAD_KEY);
        }
        JSONArray out = new JSONArray();
        switch (call) {
            case "GetCommunicationData":
                out.put(new JSONObject().put("CustomerServiceNumber", data.getString("CustomerServiceNumber"))
                        .put("Attention", data.getString("CompanyName")));
                return success().put("CommunicationData", out);
            case "servicesapi/CreditAgents":
                JSONArray all = data.getJSONArray("Agents");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject sub = all.getJSONObject(i);
                    if (id.equals(sub.optString("Parent"))) {
                        out.put(new JSONObject().put("CenterName", sub.getString("Name"))
                                .put("CenterNumber", sub.getString("Id")).put("Creadit", number(credit(sub.getString("Id")))));
                    }
                }
                return success().put("Agents", out);
            case "servicesapi/NewReports":
                for (int i = operations.size() - 1; i >= 0; i--) {
                    if (operations.get(i).getString("agent").equals(id)) {
                        out.put(operations.get(i).getJSONObject("report"));
                    }
                }
                return success().put("Reports", out);
            default: // servicesapi/Receipts
                JSONArray receipts = data.getJSONArray("Receipts");
                for (int i = 0; i < receipts.length(); i++) {
                    JSONObject r = receipts.getJSONObject(i);
                    if (id.equals(r.getString("AgentId"))) {
                        String orderNo = r.getString("OrderNo");
                        out.put(new JSONObject().put("Name", r.getString("Name")).put("Value", r.getString("Value"))
                                .put("OrderNo", orderNo).put("AgentId", id)
                                .put("Photo", "http://payments-api.example/receipts/" + orderNo + ".png"));
                    }
                }
                return success().put("Receipts", out);
        }
    }

    // ---- inquiry and payment ----

    /** What one inquiry or payment is about; {@code error} is set when it cannot go ahead. */
    private final class Charge {
        String error;
        JSONObject service;
        JSONObject subscriber; // electricity only
        String bill;           // electricity only: "provider/subscriber"
        double amount, cost, commission, endUser, deducted;

        Charge(Map<String, String> query, JSONObject in, String amountText) throws JSONException {
            if (agent(in.optString("AgentId"), in.optString("SecretKey")) == null) {
                error = BAD_KEY_SPACE;
                return;
            }
            String serviceId = in.optString("ServiceId");
            service = data.getJSONObject("Services").optJSONObject(serviceId);
            if (service == null) {
                error = "Service Not Found";
                return;
            }
            if (serviceId.equals(ELECTRICITY)) {
                String provider = query.getOrDefault("shhipping_val", "");
                String number = in.optString("Phone");
                subscriber = subscriber(provider, number);
                bill = provider + "/" + number;
                if (subscriber == null) {
                    error = "Subscriber Not Found";
                    return;
                }
                if (paidBills.contains(bill)) {
                    error = "No Due Invoice";
                    return;
                }
                amountText = subscriber.getString("Amount");
            } else if (service.has("Fee")) {
                amountText = service.getString("Fee");
            }
            amount = amount(amountText);
            if (amount <= 0) {
                error = "Invalid Amount";
                return;
            }
            cost = service.optDouble("Cost", 0);
            commission = round(amount * service.optDouble("CommissionPercent", 0) / 100);
            endUser = round(amount + cost);
            deducted = round(endUser - commission);
        }
    }

    private JSONObject inquire(Map<String, String> query, JSONObject in) throws JSONException {
        Charge c = new Charge(query, in, query.getOrDefault("shhipping_val", ""));
        if (c.error != null) {
            return error(c.error);
        }
        double credit = credit(in.optString("AgentId"));
        JSONObject out = success()
                .put("Message", c.subscriber == null ? "Inquiry done" : "Bill found")
                .put("AmountInServiceProvider", number(c.amount))
                .put("ServiceCost", number(c.cost))
                .put("Commission", number(c.commission))
                .put("EndUserPay", number(c.endUser))
                .put("WillBeDeducted", number(c.deducted))
                .put("BalancePayable", credit >= c.deducted)
                .put("LasttCredit", number(credit));
        return c.subscriber == null ? out : out.put("CustomerName", c.subscriber.opt("Name")); // none: not on record
    }

    private JSONObject pay(Map<String, String> query, JSONObject in) throws JSONException {
        Charge c = new Charge(query, in, in.optString("AmountInServiceProvider"));
        if (c.error != null) {
            return error(c.error);
        }
        boolean card = c.service.optString("Kind").equals("card");
        String cardType = query.getOrDefault("cType", "");
        if (card && !c.service.getString("Type").equals("Kh") && !inList(c.service.getJSONArray("List"), cardType)) {
            return error("Card Type Not Found");
        }
        String agentId = in.optString("AgentId");
        double before = credit(agentId);
        if (before < c.deducted) {
            return error("Not Enough Credit");
        }
        double after = round(before - c.deducted);
        credits.put(agentId, after);
        String phone = in.optString("Phone");
        String notes = c.service.getString("Name");
        if (c.bill != null) {
            paidBills.add(c.bill);
            notes += ", provider " + query.get("shhipping_val") + ", subscriber " + phone;
        } else {
            notes += (cardType.isEmpty() ? "" : ", card " + cardType) + (phone.isEmpty() ? "" : ", phone " + phone);
        }
        String operation = String.valueOf(nextOperation++);
        JSONObject report = new JSONObject()
                .put("ResellerCreditId", operation)
                .put("Notes", notes)
                .put("Amount", number(c.amount))
                .put("Time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
                .put("NetBefore", number(before))
                .put("NetAfter", number(after))
                .put("Commission", number(c.commission))
                .put("Type", c.service.getString("Record"));
        operations.add(new JSONObject().put("agent", agentId).put("report", report));
        JSONObject out = success().put("Message", "Paid successfully").put("OperationNumber", operation);
        if (card) {
            out.put("ChargeCode", digits(4) + "-" + digits(4) + " " + digits(4) + "-" + digits(4));
            out.put("CardSerial", digits(12));
        }
        return out;
    }

    // ---- helpers ----

    /** The agent with that id if the key is its secret key, else null. */
    private JSONObject agent(String id, String key) {
        JSONObject agent = agents.get(id);
        return agent != null && agent.optString("SecretKey").equals(key) ? agent : null;
    }

    private JSONObject subscriber(String provider, String number) throws JSONException {
        JSONArray all = data.getJSONArray("Subscribers");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (s.getString("Provider").equals(provider) && s.getString("Number").equals(number)) {
                return s;
            }
        }
        return null;
    }

    private static boolean inList(JSONArray list, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("Value").equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The amount in text such as "25" or "25.0"; -1 when it is not a positive number. */
    private static double amount(String text) {
        try {
            double value = Double.parseDouble(text.trim());
            return Double.isFinite(value) && value > 0 ? round(value) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** Plain text for a number: "25", "120.5", "10.78". */
    private static String number(double value) {
        return BigDecimal.valueOf(round(value)).stripTrailingZeros().toPlainString();
    }

    private String digits(int count) {
        StringBuilder s = new StringBuilder();
        while (s.length() < count) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("Response", "Success");
    }
}
