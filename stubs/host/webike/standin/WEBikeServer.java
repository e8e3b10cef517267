/*
 * Stand-in for the WEBike app's own server, which can't be had here. It answers every request of
 * the app (see shared/api.md) for real, keeping users, verify codes, tokens, journeys, riders on
 * duty, ratings and balances in memory. The SMS that would carry a verify code is a line on the
 * standard output. Plain JDK: com.sun.net.httpserver, answers written as JSON by Json.
 *
 * Start: java webike.standin.WEBikeServer [port]   (port 8090 by default, as in webike_base_url)
 */
package webike.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in server. Every answer is JSON; an error is a non-2xx status with {"message": ...}.
 */
public class WEBikeServer implements HttpHandler {

    /**
     * Journey states; "paid" never comes from the app here: the passenger's rating, which follows
     * every payment, settles a journey instead (Journey.settled).
     */
    private static final String OPEN = "open";
    private static final String ACCEPTED = "accepted";
    private static final String FINISHED = "finished";
    private static final String CANCELLED = "cancelled";

    /** Riders farther than this from a place are not "nearby". */
    private static final double NEARBY_KM = 5.0;

    private static WEBikeServer sRunning;

    private final HttpServer mHttpServer;
    private final SecureRandom mRandom = new SecureRandom();

    private final Map<String, String> mVerifyCodes = new HashMap<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final List<User> mUsers = new ArrayList<>();
    private final Map<String, Journey> mJourneys = new LinkedHashMap<>();
    private final List<String> mReports = new ArrayList<>();
    private int mLastOrderNo;

    private static class User {
        int id;
        String phone;
        String nickname;
        String avatar = "default/avatar.png";
        double balance;
        /** On duty: waiting for a journey of mCity. */
        boolean onDuty;
        String city;
        /** The last place the rider reported, null before the first report. */
        Double latitude;
        Double longitude;
    }

    private static class Journey {
        String orderId;
        User passenger;
        User rider;
        String state = OPEN;
        Date createdAt = new Date();
        String departureName;
        String departureCity;
        double departureLatitude;
        double departureLongitude;
        String destinationName;
        String destinationCity;
        double destinationLatitude;
        double destinationLongitude;
        double distance;
        String finalPrice;
        /** The rate the passenger gave the rider, and the one the rider gave the passenger. */
        Double riderRate;
        Double passengerRate;
        /** Rated by the passenger, so paid: no longer the passenger's unpaid journey. */
        boolean settled;
    }

    /** Turns into an error answer: the status and {"message": ...}. */
    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private WEBikeServer(int port) throws IOException {
        mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttpServer.createContext("/", this);
        mHttpServer.start();
    }

    /**
     * Starts the server on the port, or returns the one already running in this JVM.
     */
    public static synchronized WEBikeServer start(int port) throws IOException {
        if (sRunning == null) {
            sRunning = new WEBikeServer(port);
        }
        return sRunning;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("WEBike stand-in server on http://localhost:" + port + "/");
    }

    /** Forgets everything: users, codes, tokens, journeys, reports. */
    public synchronized void reset() {
        mVerifyCodes.clear();
        mTokens.clear();
        mUsers.clear();
        mJourneys.clear();
        mReports.clear();
        mLastOrderNo = 0;
    }

    /** The last verify code made for the phone (what the SMS would carry), or null. */
    public synchronized String verifyCode(String phone) {
        return mVerifyCodes.get(phone);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            Map<String, String> params = readParams(exchange);
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), path, params);
            }
        } catch (Failure f) {
            status = f.status;
            answer = Json.map("message", f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = Json.map("message", e.toString());
        }
        byte[] body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object route(String method, String path, Map<String, String> p) {
        // "journey/{order_id}/accept" is routed as "journey/*/accept", "user/{id}" as "user/*".
        String[] parts = path.split("/");
        String id = null;
        String key = method + " " + path;
        if (parts.length >= 2 && parts[0].equals("journey")
                && !parts[1].matches("list|price|request")) {
            id = parts[1];
            key = method + " journey/*" + path.substring(("journey/" + id).length());
        } else if (parts.length == 2 && parts[0].equals("user") && parts[1].matches("\\d+")) {
            id = parts[1];
            key = method + " user/*";
        }
        switch (key) {
            case "POST verifycode":
                return sendVerifyCode(need(p, "phone"));
            case "POST login":
                return login(p.get("phone"), p.get("code"));
            case "GET journey/price":
                return Json.map("price", price(number(p, "distance")));
            case "GET rider/closest":
                return closestRiders(p.get("citycode"), number(p, "latitude"), number(p, "longitude"));
            default:
                break;
        }
        User me = mTokens.get(p.get("api_token"));
        if (me == null) {
            throw new Failure(401, "请先登录");
        }
        switch (key) {
            case "GET user/*":
                return Json.map("user", userJson(user(Integer.parseInt(id))));
            case "PUT user/*":
                return editUser(me, Integer.parseInt(id), p);
            case "POST user/withdraw":
                return withdraw(me, p.get("amount"));
            case "POST journey/request":
                return requestJourney(me, p);
            case "GET journey/list":
                return journeyList(me);
            case "GET journey/*":
                return Json.map("journey", journeyJson(journey(id), false));
            case "GET journey/*/rider":
                return riderOf(journey(id));
            case "POST journey/*/cancel":
                return cancel(journey(id));
            case "GET journey/*/arrive":
                return arrive(journey(id));
            case "GET passenger/unpaid":
                return unpaid(me);
            case "POST journey/*/pay":
                return pay(journey(id), p.get("pay_type"));
            case "POST journey/*/estimate":
                Journey rated = journeyWithRider(id);
                rated.riderRate = number(p, "rate");
                rated.settled = true;
                return Json.map();
            case "POST journey/*/rider-estimate":
                journeyWithRider(id).passengerRate = number(p, "rate");
                return Json.map();
            case "GET rider/mission":
                return mission(me, p);
            case "POST journey/*/accept":
                return accept(me, journey(id), p);
            case "POST rider/retreat":
                me.onDuty = false;
                return Json.map();
            case "POST journey/*/location":
                moveRider(me, p);
                return Json.map("canceled", journey(id).state.equals(CANCELLED));
            case "GET rider/unfinished":
                return unfinished(me);
            case "POST journey/*/complete":
                return complete(me, journey(id), p);
            case "POST journey/*/report":
                return report(me, journey(id), p.get("content"));
            default:
                throw new Failure(404, "没有这个接口: " + method + " " + path);
        }
    }

    // ---- users, codes, tokens ----

    private Object sendVerifyCode(String phone) {
        String code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
        mVerifyCodes.put(phone, code);
        System.out.println("verify code for " + phone + ": " + code);
        return Json.map();
    }

    private Object login(String phone, String code) {
        if (phone == null || code == null || !code.equals(mVerifyCodes.get(phone))) {
            throw new Failure(401, "验证码错误");
        }
        User user = null;
        for (User u : mUsers) {
            if (u.phone.equals(phone)) {
                user = u;
            }
        }
        if (user == null) {
            user = new User();
            user.id = mUsers.size() + 1;
            user.phone = phone;
            user.nickname = phone;
            mUsers.add(user);
        }
        String token = String.format("%032x", new BigInteger(128, mRandom));
        mTokens.put(token, user);
        return Json.map("api_token", token, "user", userJson(user));
    }

    private User user(int id) {
        if (id < 1 || id > mUsers.size()) {
            throw new Failure(404, "用户不存在");
        }
        return mUsers.get(id - 1);
    }

    private Object editUser(User me, int id, Map<String, String> p) {
        if (me.id != id) {
            throw new Failure(403, "只能修改自己的资料");
        }
        if (p.containsKey("nickname")) {
            me.nickname = p.get("nickname");
        }
        if (p.containsKey("avatar")) {
            me.avatar = p.get("avatar");
        }
        return Json.map("user", userJson(me));
    }

    private Object withdraw(User me, String amountText) {
        double amount;
        try {
            amount = Double.parseDouble(amountText);
        } catch (NumberFormatException | NullPointerException e) {
            throw new Failure(422, "提现金额不是数字");
        }
        if (!(amount > 0)) {
            throw new Failure(422, "提现金额必须大于0");
        }
        if (amount > me.balance) {
            throw new Failure(422, "余额不足");
        }
        me.balance = Math.round((me.balance - amount) * 100) / 100.0;
        return Json.map("balance", me.balance);
    }

    /** The mean of the rates given to the user, 5 before any. */
    private double credits(User user) {
        double sum = 0;
        int count = 0;
        for (Journey j : mJourneys.values()) {
            Double rate = j.rider == user ? j.riderRate : j.passenger == user ? j.passengerRate : null;
            if (rate != null) {
                sum += rate;
                count++;
            }
        }
        return count == 0 ? 5 : Math.round(sum / count * 10) / 10.0;
    }

    private Map<String, Object> userJson(User u) {
        return Json.map("id", u.id, "nickname", u.nickname, "avatar", u.avatar, "phone", u.phone,
                "credits", credits(u), "balance", u.balance);
    }

    /** The other party of a journey, as its screens show them. */
    private Map<String, Object> personJson(User u) {
        return Json.map("nickname", u.nickname, "phone", u.phone, "credits", credits(u));
    }

    // ---- journeys: passenger side ----

    /** The price rule: 5 yuan and 2 yuan per km, to one decimal. */
    static String price(double distanceKm) {
        return String.format(Locale.US, "%.1f", 5 + 2 * distanceKm);
    }

    private Object requestJourney(User me, Map<String, String> p) {
        Journey j = new Journey();
        j.orderId = String.valueOf(++mLastOrderNo);
        j.passenger = me;
        j.departureName = p.get("departure_name");
        j.departureCity = p.get("departure_city_code");
        j.departureLatitude = number(p, "departure_latitude");
        j.departureLongitude = number(p, "departure_longitude");
        j.destinationName = p.get("destination_name");
        j.destinationCity = p.get("destination_city_code");
        j.destinationLatitude = number(p, "destination_latitude");
        j.destinationLongitude = number(p, "destination_longitude");
        j.distance = number(p, "distance");
        j.finalPrice = price(j.distance);
        mJourneys.put(j.orderId, j);
        return Json.map("data", Json.map("pre_order",
                Json.map("order_id", j.orderId, "final_price", j.finalPrice)));
    }

    private Object closestRiders(String city, double latitude, double longitude) {
        List<Object> riders = new ArrayList<>();
        for (User u : mUsers) {
            if (u.onDuty && u.city != null && u.city.equals(city)
                    && kilometres(latitude, longitude, u.latitude, u.longitude) <= NEARBY_KM) {
                riders.add(Json.map("latitude", String.valueOf(u.latitude),
                        "longitude", String.valueOf(u.longitude)));
            }
        }
        return Json.map("riders", riders);
    }

    private Object riderOf(Journey j) {
        Map<String, Object> answer = Json.map("hasRider", j.rider != null);
        if (j.rider != null) {
            answer.put("rider", personJson(j.rider));
        }
        return answer;
    }

    private Object cancel(Journey j) {
        boolean finished = j.state.equals(FINISHED);
        if (!finished) {
            j.state = CANCELLED;
        }
        return Json.map("has_finished", finished);
    }

    private Object arrive(Journey j) {
        Map<String, Object> answer = Json.map("has_arrived", j.state.equals(FINISHED));
        if (j.rider != null && j.rider.latitude != null) {
            answer.put("rider", Json.map("latitude", String.valueOf(j.rider.latitude),
                    "longitude", String.valueOf(j.rider.longitude)));
        }
        return answer;
    }

    /** The passenger's newest journey that a rider took and that is not paid (settled). */
    private Object unpaid(User me) {
        Journey found = null;
        for (Journey j : mJourneys.values()) {
            if (j.passenger == me && !j.settled && (j.state.equals(ACCEPTED) || j.state.equals(FINISHED))) {
                found = j;
            }
        }
        Map<String, Object> answer = Json.map("has_unpaid_order", found != null,
                "has_finished", found != null && found.state.equals(FINISHED));
        if (found != null) {
            Map<String, Object> order = journeyJson(found, false);
            order.put("rider", personJson(found.rider));
            answer.put("unpaid_order", order);
        }
        return answer;
    }

    /** A charge for the payment SDK; the amount is in fen. */
    private Object pay(Journey j, String payType) {
        if (!"wx".equals(payType) && !"alipay".equals(payType)) {
            throw new Failure(422, "不支持的支付方式");
        }
        long amount = Math.round(Double.parseDouble(j.finalPrice) * 100);
        String chargeId = "ch_" + String.format("%024x", new BigInteger(96, mRandom));
        return Json.map("charge", Json.map("id", chargeId, "order_no", j.orderId,
                "amount", amount, "channel", payType));
    }

    private Object report(User me, Journey j, String content) {
        if (content == null || content.trim().isEmpty()) {
            throw new Failure(422, "举报内容不能为空");
        }
        mReports.add(j.orderId + " " + me.id + ": " + content);
        return Json.map();
    }

    private Object journeyList(User me) {
        List<Object> journeys = new ArrayList<>();
        for (Journey j : mJourneys.values()) {
            if (j.state.equals(FINISHED) && (j.passenger == me || j.rider == me)) {
                journeys.add(journeyJson(j, true));
            }
        }
        Collections.reverse(journeys);
        return Json.map("journeys", journeys);
    }

    // ---- journeys: rider side ----

    private void moveRider(User me, Map<String, String> p) {
        me.latitude = number(p, "latitude");
        me.longitude = number(p, "longitude");
        if (p.containsKey("citycode")) {
            me.city = p.get("citycode");
        }
    }

    /** Puts the rider on duty here; offers the oldest open journey of the city, not the rider's own. */
    private Object mission(User me, Map<String, String> p) {
        moveRider(me, p);
        me.onDuty = true;
        for (Journey j : mJourneys.values()) {
            if (j.state.equals(OPEN) && j.passenger != me && j.departureCity != null
                    && j.departureCity.equals(me.city)) {
                Map<String, Object> journey = journeyJson(j, false);
                journey.put("passenger", personJson(j.passenger));
                return Json.map("hasMission", true, "journey", journey);
            }
        }
        return Json.map("hasMission", false);
    }

    private Object accept(User me, Journey j, Map<String, String> p) {
        moveRider(me, p);
        boolean canceled = j.state.equals(CANCELLED);
        boolean taken = !canceled && !j.state.equals(OPEN);
        if (!canceled && !taken) {
            j.rider = me;
            j.state = ACCEPTED;
            me.onDuty = false;
        }
        return Json.map("taken", taken, "canceled", canceled);
    }

    private Object unfinished(User me) {
        Journey found = null;
        for (Journey j : mJourneys.values()) {
            if (j.rider == me && j.state.equals(ACCEPTED)) {
                found = j;
            }
        }
        Map<String, Object> answer = Json.map("has_unfinished_journey", found != null);
        if (found != null) {
            Map<String, Object> journey = journeyJson(found, false);
            journey.put("passenger", personJson(found.passenger));
            answer.put("unfinished_journey", journey);
        }
        return answer;
    }

    private Object complete(User me, Journey j, Map<String, String> p) {
        moveRider(me, p);
        boolean canceled = j.state.equals(CANCELLED);
        if (j.state.equals(ACCEPTED)) {
            j.state = FINISHED;
            j.rider.balance = Math.round((j.rider.balance + Double.parseDouble(j.finalPrice)) * 100) / 100.0;
        }
        return Json.map("has_canceled", canceled);
    }

    // ---- helpers ----

    private Journey journey(String orderId) {
        Journey j = mJourneys.get(orderId);
        if (j == null) {
            throw new Failure(404, "订单不存在");
        }
        return j;
    }

    private Journey journeyWithRider(String orderId) {
        Journey j = journey(orderId);
        if (j.rider == null) {
            throw new Failure(422, "行程还没有骑手");
        }
        return j;
    }

    /** JOURNEY of shared/api.md with created_at; coordinates as strings. The list adds uid. */
    private Map<String, Object> journeyJson(Journey j, boolean withUid) {
        Map<String, Object> json = Json.map("order_id", j.orderId,
                "departure_name", j.departureName, "destination_name", j.destinationName,
                "departure_latitude", String.valueOf(j.departureLatitude),
                "departure_longitude", String.valueOf(j.departureLongitude),
                "destination_latitude", String.valueOf(j.destinationLatitude),
                "destination_longitude", String.valueOf(j.destinationLongitude),
                "distance", j.distance, "final_price", j.finalPrice);
        if (withUid) {
            json.put("uid", j.passenger.id);
        }
        json.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(j.createdAt));
        return json;
    }

    /** Great-circle distance in km. */
    static double kilometres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String need(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null || value.isEmpty()) {
            throw new Failure(422, "缺少参数 " + name);
        }
        return value;
    }

    private static double number(Map<String, String> p, String name) {
        try {
            return Double.parseDouble(need(p, name));
        } catch (NumberFormatException e) {
            throw new Failure(422, "参数 " + name + " 不是数字");
        }
    }

    /** The query's params and then the form body's (application/x-www-form-urlencoded, UTF-8). */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            // Raw UTF-8 in a URL (EditUserInfoRequest's nickname, unencoded) arrives here one
            // char per byte. (The JDK's server refuses such a URL with 400 before this when a
            // byte falls in 0x80-0x9f.)
            query = new String(query.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        addParams(params, query);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        addParams(params, new String(body.toByteArray(), StandardCharsets.UTF_8));
        return params;
    }

    private static void addParams(Map<String, String> params, String form)
            throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
