package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * Stand-in for the ride server behind ViaApi (it dispatches drivers, so it is not rebuilt here).
 * Bound to the loopback address on the port it is given, it answers each ViaApi path (a POST of the JSON body
 * to a path named after the ViaApi method; only the last path segment counts) with JSON in the
 * shape of the response class the app parses (snake_case keys, as the app's entity classes read
 * them). It keeps what it is sent in memory and answers from that: accounts made by sign-up log
 * in, a wrong password or token gets the AuthError NetworkErrorParser knows, proposals are
 * computed from the pickup, dropoff and passengers sent, an accepted proposal becomes the ride
 * that heartbeats report and that cancel, history and rating act on, and a verification code is
 * checked against the one issued. Purchases are refused unless setAcceptPurchases(true) was called.
 * <p>
 * Run: {@code java -cp <class path> server.RideServer <port>}.
 */
public final class RideServer {

    private static final long PICKUP_DELAY_MS = 5 * 60_000L;
    private static final double SPEED_METERS_PER_MINUTE = 25_000 / 60.0;
    /** Heartbeats a pending booking is searched for before its driver is found. */
    private static final int SEARCHING_HEARTBEATS = 5;

    /** An error answer in the shape NetworkErrorParser reads: uuid, error, message. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String error;

        ApiError(int status, String error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }
    }

    static final class Account {
        long id;
        String token;
        String firstName;
        String lastName;
        String email;
        String phone;
        String password;
        String photoUrl;
        /** Null until the rider asks for the verification email again; then PENDING. */
        String emailVerificationState;
        boolean subscribedToMailingList;
        boolean wavRequired;
        Long activePersonaId;
        Map<String, Object> activeSubscription;
        boolean autoRenew;
        int creditCents;
        boolean autoRefill;
        /** The account whose referral code this rider used; a rider uses one referral code. */
        Long referredBy;
        /** Voucher codes this rider redeemed as a payment method (a code is redeemed once per rider). */
        final java.util.Set<String> redeemedVouchers = new java.util.HashSet<>();
        final Map<Long, Map<String, Object>> cards = new LinkedHashMap<>();
        final Map<Long, Map<String, Object>> personas = new LinkedHashMap<>();
        final List<Map<String, Object>> tickets = new ArrayList<>();
        /** Ids of the concessions (reduced fares) the rider holds. */
        final java.util.Set<String> concessions = new java.util.TreeSet<>();
        final List<Ride> history = new ArrayList<>();
        Ride currentRide;
        Long feedbackRide;
        /** Booked-ahead series by id, and their rides (one per series: the server books single rides). */
        final Map<Long, Map<String, Object>> series = new LinkedHashMap<>();
        final List<Map<String, Object>> scheduledRides = new ArrayList<>();
    }

    static final class Proposal {
        long id;
        long accountId;
        double[] origin;
        double[] destination;
        int passengers;
        long pickupEta;
        long dropoffEta;
        int walkingMeters;
        double cost;
        /** A pending proposal is booked before a driver takes it: the server searches for one first. */
        boolean pending;
    }

    static final class Ride {
        long id;
        Proposal proposal;
        String status;
        Integer rating;
        String feedback;
        int tipCents;
        boolean chargeReviewRequested;
        /** Heartbeats left while the server searches a driver for a pending booking (SEARCHING_FOR_DRIVER). */
        int searchingBeats;
        /** The expense code sent with the booking (a business profile's ride). */
        String expenseCode;
    }

    private final HttpServer http;
    private final Map<String, Function<JsonNode, Object>> routes = new HashMap<>();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<Long, Proposal> proposals = new HashMap<>();
    private final Map<String, String> verificationCodes = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();
    private volatile boolean acceptPurchases;
    private volatile String minimumAppVersion;
    private volatile boolean concessionsOffered;
    private volatile boolean additionalSupportOptions = true;
    private volatile String signUpType = "email_password";
    /** The city's billing type, which sign-up reads (NONE: no payment method at sign-up). */
    private volatile String billingType = "NONE";
    /** The web verification stage sign-up asks for (null: none), after the phone's code or at the details check. */
    private volatile String signUpWebStage;
    private volatile boolean signUpWebStageAfterCode;
    /** The partner whose web login the rider configuration offers (null: none), and the sign-ins done on its page: code to email. */
    private volatile String ssoIntegration;
    private final Map<String, String> partnerSignIns = new HashMap<>();
    /** The payment gateway's base URL that the client tokens of payment sessions name (null: none is set). */
    private volatile String paymentGatewayUrl;

    private RideServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        // each exchange on a thread of its own: one slow connection doesn't hold up the app's other requests
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        registerRoutes();
    }

    /** Starts the server on the loopback address; port 0 takes a free one (see getPort). */
    public static RideServer start(int port) throws IOException {
        RideServer server = new RideServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        RideServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Ride server stand-in on " + server.getBaseUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://" + http.getAddress().getHostString() + ":" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The payment gateway (PaymentGatewayServer) at this base URL tokenizes the cards of the Braintree payment sessions. */
    public void setPaymentGateway(String baseUrl) {
        paymentGatewayUrl = baseUrl;
    }

    /** A test's own call: purchases are refused until this sets them to be accepted. */
    public void setAcceptPurchases(boolean accept) {
        acceptPurchases = accept;
    }

    /**
     * A test's own call: requests from an app older than this version (client_details.app_version) are refused with
     * UnsupportedAppVersion, as after a forced update (all but the rider configuration); null accepts every version again.
     */
    public void setMinimumAppVersion(String version) {
        minimumAppVersion = version;
    }

    /**
     * A test's own call: the city offers concessions (reduced fares riders hold on their account); the account answer
     * then offers the concessions screen in place of the plain wheelchair toggle.
     */
    public void setConcessionsOffered(boolean offered) {
        concessionsOffered = offered;
    }

    /** A test's own call: the city's support offers its actions for a past ride (the default), or only writing to support. */
    public void setAdditionalSupportOptions(boolean offered) {
        additionalSupportOptions = offered;
    }

    /** A test's own call: the sign-up type the rider configuration names, "email_password" (the default) or "otp" (riders sign in and up by a code sent to their phone). */
    public void setSignUpType(String type) {
        signUpType = type;
    }

    /** A test's own call: the city's billing type, "NONE" (the default) or one that asks for a payment method at sign-up ("POSTPAID", "PREPAID"). */
    public void setBillingType(String type) {
        billingType = type;
    }

    /**
     * A test's own call: sign-up asks for this web verification stage (getWebVerificationDetails hands out its page),
     * at the check of the details (checkNewAccountValid) or, afterCode, once the phone's code of a new rider is checked
     * (checkVerification); null asks for none.
     */
    public void setSignUpWebStage(String stage, boolean afterCode) {
        signUpWebStage = stage;
        signUpWebStageAfterCode = afterCode;
    }

    /** A test's own call: the rider configuration offers the web (SAML) login of this partner; null offers none. */
    public void setSsoIntegration(String name) {
        ssoIntegration = name;
    }

    /**
     * A test's own call, standing for the rider who signs in with this email on the partner's login page (a page the
     * server handed out from getSSOLoginUrl): the page sends the browser on to the integration's redirect URL with a
     * one-time code, which getExternalLoginValidate takes. Returns that redirect.
     */
    public synchronized String signInAtPartner(String loginUrl, String email) {
        if (ssoIntegration == null || loginUrl == null || !loginUrl.startsWith(ssoUrl(ssoIntegration, "login"))) {
            throw new IllegalArgumentException("Not a login page of this server: " + loginUrl);
        }
        String code = newToken();
        partnerSignIns.put(code, email);
        return ssoUrl(ssoIntegration, "done") + "?code=" + code;
    }

    private String ssoUrl(String integration, String page) {
        return getBaseUrl() + "sso/" + integration + "/" + page;
    }

    /** The verification code last issued for the phone or email, for a test to type in. */
    public synchronized String getIssuedVerificationCode(String phoneOrEmail) {
        return verificationCodes.get(phoneOrEmail);
    }

    /** A test's own call: the rider's current ride reaches its pickup and dropoff now, so it finishes as the clock would finish it. */
    public synchronized void finishCurrentRide(long accountId) {
        Account account = accounts.get(accountId);
        if (account == null || account.currentRide == null) throw new IllegalStateException("No ride to finish");
        long now = System.currentTimeMillis();
        account.currentRide.proposal.pickupEta = Math.min(account.currentRide.proposal.pickupEta, now);
        account.currentRide.proposal.dropoffEta = Math.min(account.currentRide.proposal.dropoffEta, now);
        advance(account);
    }

    /** The rating the rider gave the ride, as the server keeps it (null: not rated). */
    public synchronized Integer rideRating(long accountId, long rideId) {
        for (Ride ride : accounts.get(accountId).history) {
            if (ride.id == rideId) return ride.rating;
        }
        throw new IllegalArgumentException("No such ride: " + rideId);
    }

    /** A test's own call: the van reaches the pickup now and the rider gets on (the driver marks the rider boarded). */
    public synchronized void pickUpCurrentRide(long accountId) {
        Account account = accounts.get(accountId);
        if (account == null || account.currentRide == null) throw new IllegalStateException("No ride to pick up");
        account.currentRide.proposal.pickupEta = Math.min(account.currentRide.proposal.pickupEta, System.currentTimeMillis());
        advance(account);
    }

    /** The status the server last gave the ride with this id (current or in the history); null for a ride it doesn't know. */
    public synchronized String rideStatus(long accountId, long rideId) {
        Account account = accounts.get(accountId);
        if (account.currentRide != null && account.currentRide.id == rideId) return account.currentRide.status;
        for (Ride ride : account.history) {
            if (ride.id == rideId) return ride.status;
        }
        return null;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/tickets/")) {
                sendTicketImage(exchange, path);
                return;
            }
            if (path.startsWith("/pages/") || path.startsWith("/web/")) {
                sendPage(exchange, path);
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            Function<JsonNode, Object> route = routes.get(name);
            if (route == null) {
                Json.send(exchange, 404, error(null, "No such path: " + path));
                return;
            }
            JsonNode body = Json.read(exchange.getRequestBody());
            String minimum = minimumAppVersion;
            // the rider configuration is still served: with it the app's welcome screen leads to the login, which is refused
            if (minimum != null && !"getRiderConfigurations".equals(name) && compareVersions(Json.text(Json.find(body, "client_details", "client_info"), "app_version"), minimum) < 0) {
                throw new ApiError(400, "UnsupportedAppVersion", "This version of the app is no longer supported. Please update to version " + minimum + ".");
            }
            Object answer;
            synchronized (this) {
                answer = route.apply(body);
            }
            Json.send(exchange, 200, answer);
        } catch (ApiError e) {
            Json.send(exchange, e.status, error(e.error, e.getMessage()));
        } catch (RuntimeException e) {
            Json.send(exchange, 400, error(null, String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    /** Compares dotted versions number by number ("1.10" after "1.9"); a missing or empty version is the oldest. */
    private static int compareVersions(String version, String other) {
        String[] a = version == null || version.isEmpty() ? new String[0] : version.split("\\.");
        String[] b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? leadingNumber(a[i]) : 0;
            int y = i < b.length ? leadingNumber(b[i]) : 0;
            if (x != y) return Integer.compare(x, y);
        }
        return a.length == 0 ? -1 : 0;
    }

    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) end++;
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    /** The image of a ticket sold (its url in getTickets), a PNG; 404 for a ticket nobody holds. */
    private void sendTicketImage(HttpExchange exchange, String path) throws IOException {
        boolean sold;
        synchronized (this) {
            String url = getBaseUrl() + path.substring(1);
            sold = accounts.values().stream().flatMap(account -> account.tickets.stream()).anyMatch(ticket -> url.equals(ticket.get("url")));
        }
        if (!sold) {
            Json.send(exchange, 404, error(null, "No such ticket: " + path));
            return;
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(java.awt.Color.WHITE);
        graphics.fillRect(0, 0, 120, 200);
        graphics.setColor(new java.awt.Color(0x1E, 0x88, 0xE5));
        graphics.fillRect(0, 0, 120, 40);
        graphics.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (java.io.OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** The stand-in's own pages (the legal texts, the side menu's page) by name, with their titles. */
    private static final Map<String, String> PAGES = Map.of("terms-of-use", "Terms of use", "privacy-policy", "Privacy policy",
            "faq", "Frequently asked questions", "pass-terms", "Terms of the passes", "news", "Service news");
    /** The package of the city's transit app, which the side menu's external-app item opens. */
    private static final String TRANSIT_APP = "de.hannover.transit";
    /** Web verification pages handed out by getWebVerificationDetails: session to stage. */
    private final Map<String, String> webSessions = new HashMap<>();

    private String pageUrl(String name) {
        return getBaseUrl() + "pages/" + name;
    }

    private String webUrl(String stage) {
        return getBaseUrl() + "web/" + stage;
    }

    /** A page of PAGES, or the web verification page of a session handed out and its finishing redirect; 404 for others. */
    private void sendPage(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        String session = Json.query(exchange).get("session");
        String body = null;
        synchronized (this) {
            if (parts.length == 3 && "pages".equals(parts[1]) && PAGES.containsKey(parts[2])) {
                String title = PAGES.get(parts[2]);
                body = "<h1>" + title + "</h1><p>" + title + " of the ride service in " + Addresses.CITY_NAME + ".</p>";
            } else if (parts.length >= 3 && "web".equals(parts[1]) && session != null && parts[2].equals(webSessions.get(session))) {
                String title = stageTitle(parts[2]);
                if (parts.length == 4 && "done".equals(parts[3])) {
                    webSessions.remove(session);
                    body = "<h1>" + title + "</h1><p>Done.</p>";
                } else if (parts.length == 3) {
                    body = "<h1>" + title + "</h1><p><a href=\"" + webUrl(parts[2]) + "/done?session=" + session + "\">Done</a></p>";
                }
            }
        }
        if (body == null) {
            Json.send(exchange, 404, error(null, "No such page: " + path));
            return;
        }
        byte[] html = ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, html.length);
        try (java.io.OutputStream out = exchange.getResponseBody()) {
            out.write(html);
        }
    }

    /** "rider_tickets" becomes "Rider tickets". */
    private static String stageTitle(String stage) {
        String words = stage.replace('_', ' ');
        return words.substring(0, 1).toUpperCase(Locale.ROOT) + words.substring(1);
    }

    /**
     * The page of the web flow's stage (sign-up's web step, web payment, the rider's or purchase of web tickets) for a new
     * session; the page's Done link goes to the success redirect the web screens wait for. WebVerificationRequest carries
     * no credentials, so the page holds no account's data.
     */
    private Object webVerificationDetails(JsonNode body) {
        String stage = Json.text(body, "stage");
        if (stage == null || !stage.matches("[a-z_]+")) throw new ApiError(400, "TException", "No web verification stage " + stage);
        String session = newToken();
        webSessions.put(session, stage);
        return ok("url", webUrl(stage) + "?session=" + session, "success_redirect_url", webUrl(stage) + "/done",
                "title", stageTitle(stage));
    }

    private static Map<String, Object> error(String error, String message) {
        return Json.obj("uuid", UUID.randomUUID().toString(), "error", error, "message", message);
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> answer = Json.obj(keysAndValues);
        answer.put("uuid", UUID.randomUUID().toString());
        return answer;
    }

    // ---- routes ----

    private void registerRoutes() {
        // start of the app, sign-up and login
        routes.put("getCity", this::getCity);
        // Riders sign up with email and password and verify their phone (or, with sign-up type otp, by the phone's code); login is by email or phone.
        routes.put("getRiderConfigurations", b -> ok("show_next_rides", true,
                "signup_configurations", Json.obj("sign_up_type", signUpType, "enable_login_by_username", true,
                        "hidden_account_fields", List.of()),
                "login_configurations", Json.obj("automatic_custom_login", false, "disable_via_login", false,
                        "disable_via_sign_up", false),
                "app_configurations", Json.obj("display_wav_toggle_in_map", false, "qr_server_validation", false,
                        "swap_address_enabled", true, "web_payment_processor", false),
                "menu_metadata", Json.obj("version", 1, "menu_items",
                        List.of(Json.obj("type", "edit_profile", "label", "Account", "is_tintable", true),
                                Json.obj("type", "billing", "label", "Billing", "is_tintable", true),
                                Json.obj("type", "ride_history", "label", "Ride history", "is_tintable", true),
                                Json.obj("type", "scheduled_rides", "label", "Scheduled rides", "is_tintable", true),
                                Json.obj("type", "promo_codes", "label", "Promo codes", "is_tintable", true),
                                Json.obj("type", "favorites", "label", "Favorites", "is_tintable", true),
                                Json.obj("type", "help_center", "label", "Help center", "is_tintable", true),
                                Json.obj("type", "free_rides", "label", "Free rides", "is_tintable", true),
                                // the rest of the item types the map's side menu handles
                                Json.obj("type", "inbox", "label", "Inbox", "is_tintable", true),
                                Json.obj("type", "viapass", "label", "Passes", "is_tintable", true),
                                Json.obj("type", "ride_credit", "label", "Ride credit", "is_tintable", true),
                                Json.obj("type", "tickets", "label", "Tickets", "is_tintable", true),
                                Json.obj("type", "web_tickets", "label", "My tickets online", "is_tintable", true),
                                Json.obj("type", "purchase_web_tickets", "label", "Buy tickets online", "is_tintable", true),
                                Json.obj("type", "concession_visualization", "label", "Special fares", "is_tintable", true),
                                Json.obj("type", "share", "label", "Share", "is_tintable", true),
                                Json.obj("type", "feedback", "label", "Feedback", "is_tintable", true),
                                Json.obj("type", "contact_us", "label", "Contact us", "is_tintable", true),
                                Json.obj("type", "external_app_link", "label", "Transit app", "is_tintable", true,
                                        "action_data", Json.obj("package_name", TRANSIT_APP)),
                                Json.obj("type", "url", "label", "Service news", "is_tintable", true,
                                        "action_data", Json.obj("url", pageUrl("news"))))),
                "links", Json.obj("terms_of_use_link", pageUrl("terms-of-use"), "privacy_policy_link", pageUrl("privacy-policy"),
                        "faq_link", pageUrl("faq"), "subscription_terms_of_use_link", pageUrl("pass-terms")),
                "integrations", integrations()));
        routes.put("featureToggle", b -> ok("skip_set_pickup", false, "max_allowed_passengers_count", 4,
                "max_allowed_items_count", 0, "max_num_of_cc", 5, "allow_prescheduling_rides", true,
                "show_driver_info_in_wait_for_ride", true,
                "trip_feature_toggle", Json.obj("block_on_demand_booking", false, "passenger_count_change_enabled", true,
                        "prescheduling_rides_v3", true, "plus_one_types_enabled", true),
                "support_feature_toggles", Json.obj("show_additional_support_options", additionalSupportOptions)));
        routes.put("getServiceArea", this::getServiceArea);
        routes.put("checkNewAccountValid", this::checkNewAccountValid);
        routes.put("checkNewPhoneValid", this::checkNewPhoneValid);
        routes.put("startVerification", this::startVerification);
        routes.put("checkVerification", this::checkVerification);
        routes.put("createAccount", this::createAccount);
        routes.put("login", this::login);
        routes.put("logOut", b -> {
            auth(b).token = newToken();
            return ok();
        });
        routes.put("forgotPassword", this::forgotPassword);
        routes.put("changePassword", this::changePassword);
        routes.put("getAccount", b -> accountResponse(auth(b)));
        routes.put("updateProfile", this::updateProfile);
        routes.put("resendEmailVerification", b -> {
            Account account = auth(b);
            account.emailVerificationState = "PENDING";
            return ok("email_verification_state", emailVerificationJson(account));
        });
        routes.put("heartBeat", this::heartBeat);

        // cards and personas
        routes.put("addCreditCard", this::addCreditCard);
        routes.put("editCreditCard", this::editCreditCard);
        routes.put("removeCreditCard", this::removeCreditCard);
        routes.put("getAvailablePaymentMethods", b -> {
            riderIfSignedIn(b);
            return ok("payment_methods", OFFERED_METHODS);
        });
        routes.put("addPersonaRequest", this::addPersona);
        routes.put("updatePersonaRequest", this::updatePersona);
        routes.put("deletePersonaRequest", this::deletePersona);
        routes.put("choosePersonaRequest", this::choosePersona);

        // proposals and the ride
        routes.put("getProposals", this::getProposals);
        routes.put("cancelRideProposal", this::cancelRideProposal);
        routes.put("acceptProposal", this::acceptProposal);
        routes.put("boardRide", this::boardRide);
        routes.put("cancelRide", this::cancelRide);
        routes.put("getCancellationDetails", this::getCancellationDetails);
        routes.put("getRoute", this::getRoute);
        routes.put("getPriceBreakdown", this::getPriceBreakdown);
        routes.put("estimatePassengerCountChange", this::estimatePassengerCountChange);
        routes.put("updatePassengerCountChange", this::updatePassengerCountChange);
        routes.put("getPostRideData", this::getPostRideData);
        routes.put("addRideFeedback", this::addRideFeedback);
        routes.put("getRideFeedbackDetails", this::getRideFeedbackDetails);
        routes.put("getPaymentHistory", this::getPaymentHistory);
        routes.put("getRideHistoryDetails", this::getRideHistoryDetails);

        // purchases: refused unless a test set the server to accept them
        routes.put("makePurchase", this::makePurchase);
        routes.put("purchaseTickets", this::purchaseTickets);
        routes.put("getTickets", b -> ok("tickets", auth(b).tickets));
        routes.put("setAutoRenewSubscription", b -> {
            Account account = auth(b);
            account.autoRenew = Boolean.TRUE.equals(Json.bool(b, "enabled"));
            return ok("rider_account", accountJson(account));
        });
        routes.put("setAutoRefill", b -> {
            Account account = auth(b);
            account.autoRefill = Boolean.TRUE.equals(Json.bool(b, "enabled"));
            return ok("rider_account", accountJson(account));
        });
        // the rest of what the app asks: answered from the account, the ride and the address list
        routes.put("getConfiguration", this::getConfiguration);
        routes.put("getPopup", this::getPopup);
        routes.put("getPoiList", this::getPoiList);
        routes.put("getManualSelectionWhitelists", b -> ok("locations", List.of(), "show_manual_selection_at_dropoff", false));
        routes.put("getPassengersTypes", this::getPassengersTypes);
        // rides are booked ahead (rides now are the on-demand proposals) by the time to leave (departure) or to arrive (arrival)
        routes.put("getPrescheduledTimeslotsMethods", b -> ok("supported_timeslots_methods", List.of("departure", "arrival"),
                "booking_types", List.of("SCHEDULED")));
        routes.put("getPrescheduledTimeslots", this::getPrescheduledTimeslots);
        routes.put("validateRecurringPreScheduledRide", b -> prescheduledAnswer(auth(b), b, false));
        routes.put("bookRecurringPreScheduledRide", b -> prescheduledAnswer(auth(b), b, true));
        routes.put("editRecurringPreScheduledRide", this::editPrescheduledRide);
        routes.put("cancelRecurringPreScheduledRide", this::cancelPrescheduledRide);
        routes.put("getRecurringPreScheduledRide", b -> {
            Account account = auth(b);
            return ok("prescheduled_recurring_series", new ArrayList<>(account.series.values()),
                    "prescheduled_recurring_series_rides", account.scheduledRides);
        });
        routes.put("getPublicTransportTimetable", b -> ok("timetable", List.of()));
        routes.put("getMultilegRoute", this::getMultilegRoute);
        routes.put("getSupportActionsList", this::getSupportActionsList);
        routes.put("getTripSupportActionsList", this::getTripSupportActionsList);
        routes.put("getSupportActionDetails", this::getSupportActionDetails);
        routes.put("executeSupportAction", this::executeSupportAction);
        routes.put("getTravelReasons", b -> ok("travel_reasons", List.of()));
        routes.put("getTipping", this::getTipping);
        routes.put("getPostRideTipping", this::postRideTipping);
        routes.put("getShareConfigurations", b -> {
            Account account = auth(b);
            Map<String, Object> strings = Json.obj("referral_code", "RIDE" + account.id);
            // the rider's referral, shared by text message or any app: the code and the sign-up link that carries it
            String referral = "Ride with me in " + Addresses.CITY_NAME + ": sign up with my code RIDE" + account.id + " at "
                    + getBaseUrl() + "join?code=RIDE" + account.id;
            List<Map<String, Object>> referralOptions = List.of(Json.obj("type", "sms", "message", referral),
                    Json.obj("type", "other", "message", referral));
            if (account.currentRide == null) return ok("config_strings", strings, "sharing_referrals_options", referralOptions);
            Ride ride = currentRide(account, b);
            String onMyWay = "I'm on my way to " + Addresses.nearest(ride.proposal.destination).shortDescription()
                    + ", arriving in " + minutes(ride.proposal.dropoffEta - System.currentTimeMillis());
            strings.put("share_message", onMyWay);
            return ok("config_strings", strings, "sharing_referrals_options", referralOptions,
                    "sharing_in_ride_options", List.of(Json.obj("type", "other", "message", onMyWay + ": " + getBaseUrl() + "ride/" + ride.id)));
        });
        routes.put("getMaskedPhone", b -> {
            Ride ride = currentRide(auth(b), b);
            return ok("masked_phone", "+49511" + String.format(Locale.ROOT, "%07d", ride.id));
        });
        routes.put("driverCall", b -> ok("ride_id", currentRide(auth(b), b).id));
        routes.put("getPersonalMeterInfo", b -> {
            Account account = auth(b);
            return ok("personal_meter_info", Json.obj("title", account.history.size() + " rides"));
        });
        routes.put("getEnjoyTheRideScreenStrings", b -> ok());
        routes.put("getExtendedSubscriptionDetails", b -> {
            auth(b);
            Map<String, Object> pass = pass(Json.text(b, "subscription_id"));
            return ok("title", pass.get("title"), "details", pass.get("option_body"));
        });
        routes.put("getCommuterBenefits", b -> ok("cb_bins", List.of()));
        routes.put("createPaymentSession", b -> {
            Account account = riderIfSignedIn(b);
            // a Braintree session gets the gateway's client token for the rider (0: one signing up), with which the app's SDK tokenizes a card
            if (paymentGatewayUrl == null || !"BRAINTREE".equals(Json.text(b, "payment_provider"))) return ok();
            return ok("payment_client_data", Json.obj("client_token", PaymentGatewayServer.clientToken(paymentGatewayUrl, "rides",
                    account != null ? account.id : 0)));
        });
        routes.put("getConcessions", b -> {
            Account account = auth(b);
            List<Integer> held = new ArrayList<>();
            for (String id : account.concessions) held.add(Integer.valueOf(id));
            return ok("concession_ids", held, "concessions_settings", concessionsJson(account));
        });
        routes.put("setConcession", this::setConcession);
        routes.put("sendAppEvent", b -> ok());
        routes.put("getSSOLoginUrl", b -> {
            String integration = Json.text(b, "integration_name");
            if (integration == null || !integration.equals(ssoIntegration)) {
                throw new ApiError(400, "TException", "Single sign-on is not offered here");
            }
            return ok("url", ssoUrl(integration, "login") + "?session=" + newToken(), "success", true);
        });
        routes.put("getExternalLoginValidate", this::externalLoginValidate);
        routes.put("getWebVerificationDetails", this::webVerificationDetails);
        routes.put("usePromoCode", this::usePromoCode);
    }

    // ---- accounts ----

    /** The partner logins the configuration offers: the one set by setSsoIntegration, a SAML login whose URL getSSOLoginUrl hands out. */
    private Map<String, Object> integrations() {
        String integration = ssoIntegration;
        if (integration == null) return Json.obj();
        if (GOOGLE.equals(integration)) {
            // Google's own sign-in: the app asks Google for an ID token meant for this web client
            return Json.obj(integration, Json.obj("web_client_key", GOOGLE_WEB_CLIENT, "login_error_message", "Signing in with Google failed"));
        }
        return Json.obj(integration, Json.obj("web_integration_type", "SAML", "redirect_url", ssoUrl(integration, "done"),
                "response_code", true, "login_error_message", "Signing in with " + integration + " failed"));
    }

    /**
     * A code from the partner's page names the rider who signed in there (with IDM_GOOGLE: Google's ID token, whose email
     * and name it holds): a rider with that email gets its identity (signed in); anyone else is a new rider, to be signed
     * up with the partner's details.
     */
    private Object externalLoginValidate(JsonNode body) {
        String integration = Json.text(body, "external_partner_id");
        JsonNode google = GOOGLE.equals(integration) && integration.equals(ssoIntegration) ? googleIdTokenClaims(Json.text(body, "external_token")) : null;
        String email = google != null ? Json.text(google, "email") : integration != null && integration.equals(ssoIntegration)
                ? partnerSignIns.remove(valueOr(Json.text(body, "external_token"), "")) : null;
        if (email == null) {
            throw new ApiError(401, "AuthError", "The sign-in with the partner is not valid");
        }
        Account account = byLogin(email);
        if (account != null) {
            return ok("existing_rider_account", Json.obj("whos_asking", credentials(account)));
        }
        // the name Google's token holds (a partner's page gives only the email)
        return ok("new_rider_account", Json.obj("email", email, "country_code", "DE",
                "first_name", google != null ? Json.text(google, "given_name") : null,
                "last_name", google != null ? Json.text(google, "family_name") : null,
                "external_login_details", Json.obj("account_service_name", integration, "external_user_id", email,
                        "external_partner_id", integration)));
    }

    /** The integration name of Google's sign-in, and the web client Google issues the app's ID tokens for. */
    private static final String GOOGLE = "IDM_GOOGLE";
    private static final String GOOGLE_WEB_CLIENT = "hannover-rides.apps.googleusercontent.com";

    /** The claims of a Google ID token (a JWT) issued for GOOGLE_WEB_CLIENT with an email; null for another token. Google's signature can't be checked here. */
    private static JsonNode googleIdTokenClaims(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3) return null;
        try {
            JsonNode claims = Json.MAPPER.readTree(java.util.Base64.getUrlDecoder().decode(parts[1]));
            return GOOGLE_WEB_CLIENT.equals(Json.text(claims, "aud")) && Json.text(claims, "email") != null ? claims : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private Account auth(JsonNode body) {
        Long id = Json.number(Json.find(body, "whos_asking", "who_am_i", "my_identity"), "id");
        String token = Json.text(body, "auth_token");
        Account account = id != null ? accounts.get(id) : null;
        if (account == null || token == null || !token.equals(account.token)) {
            throw new ApiError(401, "AuthError", "Not signed in");
        }
        return account;
    }

    /** The rider asking, or null for a request sent without credentials (a rider signing up). */
    private Account riderIfSignedIn(JsonNode body) {
        return Json.find(body, "whos_asking", "who_am_i", "my_identity") == null ? null : auth(body);
    }

    private Account byLogin(String username) {
        if (username == null) return null;
        for (Account account : accounts.values()) {
            if (username.equalsIgnoreCase(account.email) || username.equals(account.phone)) return account;
        }
        return null;
    }

    private String newToken() {
        return UUID.randomUUID().toString();
    }

    private Map<String, Object> credentials(Account account) {
        return Json.obj("id", account.id, "account_type", "RIDER", "auth_token", account.token);
    }

    private Map<String, Object> accountJson(Account account) {
        String fullName = (account.firstName + " " + account.lastName).trim();
        return Json.obj("id", account.id,
                "rider_profile", Json.obj(
                        "name", Json.obj("first_name", account.firstName, "last_name", account.lastName, "full_name", fullName),
                        // the contact's phone is the national number, shown beside the country code; phone_details hold the E.164 form
                        "contact", Json.obj("email", account.email, "phone", account.phone == null ? null : account.phone.replaceFirst("^\\+49", ""),
                                "phone_details", Json.obj("iso_country_code", "DE", "e164_format", account.phone, "country_phone_code", "+49"),
                                "subscribed_to_mailing_list", account.subscribedToMailingList, "override_suspicious_email", false,
                                "mailing_list_subscription_feature_enabled", true),
                        "wav_required", account.wavRequired,
                        "photo_url", account.photoUrl,
                        "marketing_toggle_text", "Send me news about the service by email"),
                "payment_method_details", new ArrayList<>(account.cards.values()),
                // Rides are charged to the card after the ride; no credit is held.
                "account_balance", Json.obj("balance_ride_credit", account.creditCents / 100.0, "balance_str", euros(account.creditCents),
                        "balance_without_pass_str", euros(account.creditCents), "billing_type", "POSTPAID"),
                "active_subscription", account.activeSubscription,
                "auto_renew_subscription", account.autoRenew,
                "email_verification_state", emailVerificationJson(account));
    }

    private static Map<String, Object> emailVerificationJson(Account account) {
        return account.emailVerificationState == null ? null
                : Json.obj("state", account.emailVerificationState, "message", "A verification email was sent to " + account.email);
    }

    private Map<String, Object> accountResponse(Account account) {
        Map<String, Object> json = accountJson(account);
        return ok("account", json, "rider_account", json, "my_identity", credentials(account), "personas", personasJson(account),
                "concession_settings", Json.obj("should_show", concessionsOffered, "menu_title", "Special fares",
                        "concession_activity_titles", Json.obj("page_title", "Special fares")),
                "subscription_purchase_options", account.activeSubscription == null ? PASSES : List.of(),
                "credit_purchase_options", CREDITS,
                "wav_info", Json.obj("is_wav", account.wavRequired, "wav_title", "I need a wheelchair accessible vehicle"));
    }

    /** The profiles; auto-renew of the pass and auto-refill of ride credit are the personal profile's. */
    private Map<String, Object> personasJson(Account account) {
        List<Map<String, Object>> personas = new ArrayList<>();
        for (Map<String, Object> persona : account.personas.values()) {
            Map<String, Object> json = new LinkedHashMap<>(persona);
            boolean personal = "PERSONAL".equals(persona.get("persona_type"));
            json.put("autorenew", personal && account.autoRenew);
            json.put("autorefill", personal && account.autoRefill);
            personas.add(json);
        }
        return Json.obj("personas", personas);
    }

    private Object getCity(JsonNode body) {
        double[] point = Json.latLng(body, "latlng", "lat_lng", "location", "current_location");
        if (point != null && !Addresses.inServiceArea(point)) {
            throw new ApiError(400, "NoServiceNow", "There is no service at this location");
        }
        Map<String, Object> city = Json.obj("city_id", Addresses.CITY_ID, "name", Addresses.CITY_NAME,
                "city_center", Json.latLngJson(Addresses.CITY_CENTER));
        return ok("city_info", city);
    }

    private Object getServiceArea(JsonNode body) {
        List<Map<String, Object>> points = new ArrayList<>();
        for (double[] point : Addresses.serviceArea()) points.add(Json.latLngJson(point));
        Map<String, Object> polygon = Json.obj("id", 1, "city_id", Addresses.CITY_ID, "label", Addresses.CITY_NAME,
                "polygon", points, "is_overlay", false);
        List<Object> polygons = List.of(polygon);
        return ok("polygons", polygons, "service_polygons", polygons, "merged_polygons", polygons,
                "polygon_global_settings", Json.obj("use_multiple_origin_polygons", false,
                        "destination_blocked_error_message", "Dropoff is outside the service area"));
    }

    private Object checkNewAccountValid(JsonNode body) {
        String email = Json.text(body, "email");
        String phone = Json.text(body, "phone", "phone_number");
        if (byLogin(email) != null || byLogin(phone) != null) {
            throw new ApiError(400, "AccountExistsError", "An account with these details exists");
        }
        return ok("should_verify_phone", phone != null, "billing_type", billingType,
                "web_view_state", signUpWebStageAfterCode ? null : signUpWebState());
    }

    private Map<String, Object> signUpWebState() {
        return signUpWebStage == null ? null : Json.obj("env", "rider", "stage", signUpWebStage);
    }

    private Object checkNewPhoneValid(JsonNode body) {
        // phone_number is the national form the rider typed; the accounts hold the E.164 form of phone_details
        String phone = Json.text(Json.find(body, "phone_details"), "e164_format");
        if (byLogin(phone) != null) {
            throw new ApiError(400, "AccountExistsError", "This phone number belongs to another account");
        }
        return ok("should_verify_phone", true);
    }

    private Object startVerification(JsonNode body) {
        String to = Json.text(body, "phone_number", "phone", "email");
        if (to == null) throw new ApiError(400, "PhoneVerificationUserError", "No phone number to verify");
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10_000));
        verificationCodes.put(to, code);
        return ok("success", true, "verification_type", valueOr(Json.text(body, "verification_type"), "SMS"), "code_length", 4, "phone", to);
    }

    private Object checkVerification(JsonNode body) {
        String to = Json.text(body, "phone_number", "phone", "email");
        String code = Json.text(body, "code");
        String issued = to != null ? verificationCodes.get(to) : null;
        if (issued == null || !issued.equals(code)) {
            throw new ApiError(400, "PhoneVerificationUserError", "The code is not the one sent");
        }
        verificationCodes.remove(to);
        Account account = byLogin(to);
        return ok("success", true, "my_identity", account != null ? credentials(account) : null,
                "web_view_state", account == null && signUpWebStageAfterCode ? signUpWebState() : null);
    }

    private Object createAccount(JsonNode body) {
        String email = Json.text(body, "email");
        String phone = Json.text(body, "phone", "phone_number");
        String password = Json.text(body, "password");
        if (email == null || password == null) {
            throw new ApiError(400, "ContactDataInvalid", "Email and password are needed");
        }
        if (byLogin(email) != null || byLogin(phone) != null) {
            throw new ApiError(400, "AccountExistsError", "An account with these details exists");
        }
        Account account = new Account();
        account.id = ids.incrementAndGet();
        account.token = newToken();
        account.firstName = valueOr(Json.text(body, "first_name"), "");
        account.lastName = valueOr(Json.text(body, "last_name"), "");
        account.email = email;
        account.phone = phone;
        account.password = password;
        // Every account has its personal profile, paying with the default card.
        long personaId = ids.incrementAndGet();
        account.personas.put(personaId, Json.obj("persona_id", personaId, "persona_type", "PERSONAL", "email", email,
                "default_payment_method_id", null));
        accounts.put(account.id, account);
        // a payment method given at sign-up is added as the rider's first (the personal profile's default)
        JsonNode method = Json.find(body, "payment_method");
        if (method != null) {
            com.fasterxml.jackson.databind.node.ObjectNode asRider = method.deepCopy();
            asRider.put("auth_token", account.token).putObject("whos_asking").put("id", account.id);
            try {
                addCreditCard(asRider);
            } catch (ApiError e) {
                accounts.remove(account.id);
                throw e;
            }
        }
        return accountResponse(account);
    }

    private Object login(JsonNode body) {
        String username = Json.text(body, "username");
        Account account = byLogin(username);
        if (account == null || !account.password.equals(Json.text(body, "password"))) {
            throw new ApiError(401, "AuthError", "Wrong username or password");
        }
        account.token = newToken();
        return accountResponse(account);
    }

    private Object forgotPassword(JsonNode body) {
        Account account = byLogin(Json.text(body, "username", "phone_number"));
        if (account == null) throw new ApiError(400, "ContactDataInvalid", "No account with this email");
        return ok("message", "A reset link was sent to " + account.email);
    }

    private Object changePassword(JsonNode body) {
        Account account = auth(body);
        if (!account.password.equals(Json.text(body, "old_password"))) {
            throw new ApiError(400, "TException", "The current password is wrong");
        }
        String newPassword = Json.text(body, "new_password");
        if (newPassword == null) throw new ApiError(400, "TException", "No new password");
        account.password = newPassword;
        return ok();
    }

    private Object updateProfile(JsonNode body) {
        Account account = auth(body);
        boolean wasSubscribed = account.subscribedToMailingList, wasWav = account.wavRequired;
        account.firstName = valueOr(Json.text(body, "first_name"), account.firstName);
        account.lastName = valueOr(Json.text(body, "last_name"), account.lastName);
        account.email = valueOr(Json.text(body, "email"), account.email);
        account.phone = valueOr(Json.text(Json.find(body, "phone_details"), "e164_format"), account.phone);
        account.photoUrl = valueOr(Json.text(body, "photo_url"), account.photoUrl);
        Boolean subscribed = Json.bool(body, "subscribed_to_mailing_list");
        if (subscribed != null) account.subscribedToMailingList = subscribed;
        Boolean wav = Json.bool(body, "wav_required");
        if (wav != null) account.wavRequired = wav;
        // the message tells what the request changed
        String message = account.subscribedToMailingList != wasSubscribed
                ? (account.subscribedToMailingList ? "News will be sent to " : "No more news will be sent to ") + account.email
                : account.wavRequired != wasWav ? (account.wavRequired ? "Your rides will be wheelchair accessible" : "Your rides need not be wheelchair accessible")
                : "Your profile is saved, " + account.firstName;
        return ok("message", message, "rider_profile", accountJson(account).get("rider_profile"));
    }

    private static String valueOr(String value, String fallback) {
        return value != null ? value : fallback;
    }

    // ---- concessions ----

    /** The concessions the city offers: id, name and who may hold it. */
    private static final List<String[]> CONCESSIONS = List.of(
            new String[]{"1", "Senior fare", "For riders aged 65 and over"},
            new String[]{"2", "Student fare", "For riders with a valid student card"});

    /** No settings list where the city offers none. */
    private List<Map<String, Object>> concessionsJson(Account account) {
        if (!concessionsOffered) return null;
        List<Map<String, Object>> settings = new ArrayList<>();
        for (String[] concession : CONCESSIONS) {
            settings.add(Json.obj("id", concession[0], "name", concession[1], "description", concession[2],
                    "is_enabled", account.concessions.contains(concession[0]), "is_active", true, "fields", List.of()));
        }
        return settings;
    }

    private Object setConcession(JsonNode body) {
        Account account = auth(body);
        String id = Json.text(body, "concession_id");
        if (!concessionsOffered || CONCESSIONS.stream().noneMatch(concession -> concession[0].equals(id))) {
            throw new ApiError(400, "TException", "No such concession: " + id);
        }
        if (Boolean.TRUE.equals(Json.bool(body, "enable"))) {
            account.concessions.add(id);
        } else {
            account.concessions.remove(id);
        }
        return ok("success", true, "concessions_settings", concessionsJson(account));
    }

    // ---- cards and personas ----

    /**
     * The kinds of payment method a rider can add here: a card (tokenized by Braintree in the app)
     * and a prepaid voucher, whose code the server checks against the vouchers it sold.
     */
    private static final List<Map<String, Object>> OFFERED_METHODS = List.of(
            Json.obj("payment_method_type", "credit_card", "name", "Credit card", "payment_provider_type", "BRAINTREE",
                    "is_zip_required", false),
            Json.obj("payment_method_type", "voucher", "name", "Voucher", "payment_provider_type", "GENERIC_PAYMENT_PROVIDER",
                    "promo_code_field_placeholder", "Voucher code"));

    /** The vouchers on sale, by code, with the amount each holds. */
    private static final Map<String, Integer> VOUCHERS = Map.of("HANNOVER-50", 5000, "HANNOVER-10", 1000);

    private Object addCreditCard(JsonNode body) {
        Account account = auth(body);
        if (account.cards.size() >= 5) {
            throw new ApiError(400, "NumberOfCreditCardsExceededError", "No more than 5 cards");
        }
        if ("voucher".equals(Json.text(body, "payment_method_type"))) {
            return addVoucher(account, body);
        }
        JsonNode sent = Json.find(body, "viewable_card_details");
        String[] tokenized = PaymentGatewayServer.cardOf(Json.text(body, "nonce"));
        if (sent == null || (tokenized == null && Json.text(sent, "last_four_digits") == null)) {
            throw new ApiError(400, "CreditCardInvalid", "No card details");
        }
        long id = ids.incrementAndGet();
        @SuppressWarnings("unchecked")
        Map<String, Object> details = Json.MAPPER.convertValue(sent, LinkedHashMap.class);
        tokenizedCard(details, tokenized);
        details.put("id", id);
        Map<String, Object> card = Json.obj("id", id, "name", "Card " + details.get("last_four_digits"),
                "payment_method", "credit_card", "payment_provider", "BRAINTREE",
                "viewable_card_details", details, "is_default", account.cards.isEmpty(), "supports_redeem", false,
                "transaction_web_view_auth", false, "can_remove", true);
        details.put("is_default", card.get("is_default"));
        payWith(account, body, id);
        account.cards.put(id, card);
        return ok("message", card.get("name") + " added", "credit_card", details, "payment_method_details", card);
    }

    /** A card tokenized by the payment gateway is the one its nonce stands for: its type and last four digits go into the details. */
    private static boolean tokenizedCard(Map<String, Object> details, String[] tokenized) {
        if (tokenized == null) return false;
        details.put("credit_card_type", tokenized[0]);
        details.put("last_four_digits", tokenized[1]);
        return true;
    }

    /** A new payment method is the default of the profile it was added for (the personal one if none is named) while that has none. */
    private static void payWith(Account account, JsonNode body, long methodId) {
        Long personaId = Json.number(body, "persona_id");
        Map<String, Object> persona = personaId != null ? account.personas.get(personaId) : personal(account);
        if (persona == null) throw new ApiError(400, "InvalidPersona", "No such profile");
        if (persona.get("default_payment_method_id") == null) persona.put("default_payment_method_id", methodId);
    }

    /** A voucher sold by the service becomes a payment method holding its amount; a rider redeems a code once. */
    private Object addVoucher(Account account, JsonNode body) {
        String code = Json.text(body, "voucher_code");
        String key = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        Integer amount = VOUCHERS.get(key);
        if (amount == null) throw new ApiError(400, "VoucherCodeError", "Voucher code " + code + " is not valid");
        if (!account.redeemedVouchers.add(key)) throw new ApiError(400, "VoucherCodeError", "Voucher code " + code + " was already redeemed");
        long id = ids.incrementAndGet();
        Map<String, Object> voucher = Json.obj("id", id, "name", "Voucher " + key,
                "payment_method", "voucher", "payment_provider", "GENERIC_PAYMENT_PROVIDER",
                "is_default", account.cards.isEmpty(), "supports_redeem", false, "transaction_web_view_auth", false,
                "can_remove", true, "balance_cents", amount);
        payWith(account, body, id);
        account.cards.put(id, voucher);
        return ok("message", "Voucher " + key + " added: " + euros(amount), "payment_method_details", voucher);
    }

    private Object editCreditCard(JsonNode body) {
        Account account = auth(body);
        Map<String, Object> card = card(account, body);
        @SuppressWarnings("unchecked")
        Map<String, Object> details = (Map<String, Object>) card.get("viewable_card_details");
        JsonNode sent = Json.find(body, "viewable_card_details");
        if (sent != null) {
            sent.fields().forEachRemaining(field -> {
                if (!field.getValue().isNull() && !"id".equals(field.getKey())) {
                    details.put(field.getKey(), Json.MAPPER.convertValue(field.getValue(), Object.class));
                }
            });
        }
        if (tokenizedCard(details, PaymentGatewayServer.cardOf(Json.text(body, "nonce")))) {
            card.put("name", "Card " + details.get("last_four_digits"));
        }
        if (Boolean.TRUE.equals(details.get("is_default"))) {
            for (Map<String, Object> other : account.cards.values()) {
                boolean isDefault = other == card;
                other.put("is_default", isDefault);
                @SuppressWarnings("unchecked")
                Map<String, Object> otherDetails = (Map<String, Object>) other.get("viewable_card_details");
                // a voucher has no card details
                if (otherDetails != null) otherDetails.put("is_default", isDefault);
            }
        }
        return ok("message", card.get("name") + " saved", "credit_card", details, "payment_method_details", card);
    }

    private Object removeCreditCard(JsonNode body) {
        Account account = auth(body);
        Map<String, Object> card = card(account, body);
        if (account.cards.size() == 1) {
            throw new ApiError(400, "CannotRemoveLastCreditCardError", "The last card can't be removed");
        }
        account.cards.remove((Long) card.get("id"));
        Map<String, Object> next = account.cards.values().iterator().next();
        if (Boolean.TRUE.equals(card.get("is_default"))) next.put("is_default", true);
        // the profiles that paid with the removed method pay with the next one
        for (Map<String, Object> persona : account.personas.values()) {
            if (card.get("id").equals(persona.get("default_payment_method_id"))) persona.put("default_payment_method_id", next.get("id"));
        }
        return ok("message", card.get("name") + " removed");
    }

    private static Map<String, Object> personal(Account account) {
        for (Map<String, Object> persona : account.personas.values()) {
            if ("PERSONAL".equals(persona.get("persona_type"))) return persona;
        }
        throw new ApiError(400, "InvalidPersona", "No personal profile");
    }

    private Map<String, Object> card(Account account, JsonNode body) {
        Long id = Json.number(body, "payment_method_id");
        Map<String, Object> card = id != null ? account.cards.get(id) : null;
        if (card == null) throw new ApiError(400, "CardDoesNotBelongToRiderError", "No such card");
        return card;
    }

    private Object addPersona(JsonNode body) {
        Account account = auth(body);
        if (account.personas.size() >= 3) throw new ApiError(400, "TooManyPersonas", "No more than 3 profiles");
        String email = Json.text(body, "email");
        if (email == null || !email.contains("@")) throw new ApiError(400, "InvalidPersonaEmail", "Not an email: " + email);
        long id = ids.incrementAndGet();
        Map<String, Object> persona = Json.obj("persona_id", id, "persona_type", Json.text(body, "persona_type"), "email", email,
                "default_payment_method_id", Json.number(body, "default_payment_method_id"));
        account.personas.put(id, persona);
        return ok("new_persona_id", id, "personas", personasJson(account),
                "announcement", Json.obj("id", id, "title", "Business profile", "body", "Rides on your business profile are billed to " + email, "cancelable", true));
    }

    private Object updatePersona(JsonNode body) {
        Account account = auth(body);
        Map<String, Object> persona = persona(account, body);
        String email = Json.text(body, "email");
        if (email != null) persona.put("email", email);
        Long paymentMethodId = Json.number(body, "default_payment_method_id");
        if (paymentMethodId != null) {
            if (!account.cards.containsKey(paymentMethodId)) throw new ApiError(400, "CardDoesNotBelongToRiderError", "No such payment method");
            persona.put("default_payment_method_id", paymentMethodId);
            // the personal profile's default is the account's default payment method
            if ("PERSONAL".equals(persona.get("persona_type"))) {
                for (Map<String, Object> method : account.cards.values()) {
                    boolean isDefault = paymentMethodId.equals(method.get("id"));
                    method.put("is_default", isDefault);
                    @SuppressWarnings("unchecked")
                    Map<String, Object> details = (Map<String, Object>) method.get("viewable_card_details");
                    if (details != null) details.put("is_default", isDefault);
                }
            }
        }
        return ok("personas", personasJson(account));
    }

    private Object deletePersona(JsonNode body) {
        Account account = auth(body);
        Map<String, Object> persona = persona(account, body);
        account.personas.remove((Long) persona.get("persona_id"));
        if (persona.get("persona_id").equals(account.activePersonaId)) account.activePersonaId = null;
        return ok("personas", personasJson(account));
    }

    private Object choosePersona(JsonNode body) {
        Account account = auth(body);
        account.activePersonaId = (Long) persona(account, body).get("persona_id");
        return ok("active_persona_id", account.activePersonaId);
    }

    private Map<String, Object> persona(Account account, JsonNode body) {
        Long id = Json.number(body, "persona_id");
        Map<String, Object> persona = id != null ? account.personas.get(id) : null;
        if (persona == null) throw new ApiError(400, "InvalidPersona", "No such profile");
        return persona;
    }

    // ---- proposals and rides ----

    private Object getProposals(JsonNode body) {
        Account account = auth(body);
        double[] origin = Json.latLng(body, "origin");
        double[] destination = Json.latLng(body, "destination");
        if (origin == null || !Addresses.inServiceArea(origin)) throw new ApiError(400, "OriginInvalid", "Pickup is outside the service area");
        if (destination == null || !Addresses.inServiceArea(destination)) throw new ApiError(400, "DestinationInvalid", "Dropoff is outside the service area");
        if (Json.distanceMeters(origin, destination) < 200) throw new ApiError(400, "OriginNearDestination", "Pickup and dropoff are too close");
        Long passengersSent = Json.number(body, "passengers");
        int passengers = passengersSent != null && passengersSent > 0 ? passengersSent.intValue() : 1;
        if (passengers > 4) throw new ApiError(400, "RideRequestRefused", "No more than 4 passengers");

        Proposal proposal = new Proposal();
        proposal.id = ids.incrementAndGet();
        proposal.accountId = account.id;
        // The van stops at the nearest known street corner; the rider walks there and from the
        // dropoff stop on to the destination.
        proposal.origin = origin;
        proposal.destination = destination;
        proposal.passengers = passengers;
        double rideMeters = Json.distanceMeters(origin, destination);
        long now = System.currentTimeMillis();
        proposal.pickupEta = now + PICKUP_DELAY_MS;
        proposal.dropoffEta = proposal.pickupEta + Math.round(Math.max(3, rideMeters / SPEED_METERS_PER_MINUTE) * 60_000);
        proposal.walkingMeters = (int) Math.round(Json.distanceMeters(origin, Addresses.nearest(origin).point));
        proposal.cost = price(origin, destination, passengers);
        proposals.put(proposal.id, proposal);
        Proposal pending = pendingProposal(proposal);
        Map<String, Object> json = proposalJson(proposal);
        List<Map<String, Object>> offered = new ArrayList<>(List.of(
                Json.obj("proposal", json, "proposal_type", "IMMEDIATE", "ride_supplier", "VIA", "currency", "EUR", "is_recommended", true, "is_selected", true),
                Json.obj("proposal", proposalJson(pending), "proposal_type", "PENDING", "ride_supplier", "VIA", "currency", "EUR", "is_recommended", false, "is_selected", false)));
        publicTransportProposal(body, proposal).ifPresent(offered::add);
        multiProvidersProposal(body, proposal).ifPresent(offered::add);
        return ok("proposals", offered,
                "proposal", json, "currency_code", "EUR", "request_id", "request-" + proposal.id,
                "expense_code_type", expenseCodeType(account));
    }

    /** The same ride booked pending: a tenth cheaper, as the server first searches for a driver who takes it. */
    private Proposal pendingProposal(Proposal immediate) {
        Proposal pending = new Proposal();
        pending.id = ids.incrementAndGet();
        pending.accountId = immediate.accountId;
        pending.origin = immediate.origin;
        pending.destination = immediate.destination;
        pending.passengers = immediate.passengers;
        pending.pickupEta = immediate.pickupEta;
        pending.dropoffEta = immediate.dropoffEta;
        pending.walkingMeters = immediate.walkingMeters;
        pending.cost = Math.round(immediate.cost * 90) / 100.0;
        pending.pending = true;
        proposals.put(pending.id, pending);
        return pending;
    }

    private Map<String, Object> locationJson(double[] point) {
        Addresses.Address near = Addresses.nearest(point);
        return Json.obj("latlng", Json.latLngJson(point), "description", near.description(),
                "short_description", near.shortDescription(), "corner_short_description", near.street);
    }

    private Map<String, Object> rideInfoJson(Proposal proposal, Ride ride) {
        long now = System.currentTimeMillis();
        return Json.obj("rider_id", proposal.accountId,
                "driver_id", ride != null ? 7L : null,
                "van_id", ride != null ? 70L : null,
                "passengers", proposal.passengers,
                "origin", locationJson(proposal.origin),
                "destination", locationJson(proposal.destination),
                "pickup", Json.obj("location", locationJson(proposal.origin), "eta_time", proposal.pickupEta,
                        "eta_description", minutes(proposal.pickupEta - now),
                        "internal_eta", (int) Math.max(0, (proposal.pickupEta - now) / 1000),
                        "walking_distance_in_meters", proposal.walkingMeters),
                "dropoff", Json.obj("location", locationJson(proposal.destination), "eta_time", proposal.dropoffEta,
                        "eta_description", minutes(proposal.dropoffEta - now),
                        "internal_eta", (int) Math.max(0, (proposal.dropoffEta - now) / 1000),
                        "walking_distance_in_meters", 0),
                "driver_info", ride != null ? Json.obj("name", Json.obj("first_name", "Sam", "last_name", "Driver", "full_name", "Sam Driver")) : null,
                "van_info", ride != null ? Json.obj("van_id", 70L, "plate_number", "H-RS 70", "plate_number_str", "H-RS 70", "van_model", "Van",
                        "current_location", locationJson(vanLocation(proposal)), "qr_code", qrCode(ride)) : null,
                "ride_cost", proposal.cost,
                "ride_cost_str", String.format(Locale.US, "€%.2f", proposal.cost),
                "original_price", proposal.cost,
                // the accepted card's title, then the boarded screen's
                "header", ride == null ? null : "BOARDED".equals(ride.status)
                        ? "Enjoy the ride to " + Addresses.nearest(proposal.destination).shortDescription()
                        : "ACCEPTED".equals(ride.status) ? "Your van comes to " + Addresses.nearest(proposal.origin).shortDescription() : null,
                "cancel_ride_button_text", ride != null ? "Cancel ride" : null,
                "board_ride_button_text", ride != null ? "I'm on board" : null,
                "show_walk_to_destination", false,
                "should_show_booking_confirmation", false,
                "show_tipping", false);
    }

    /** The van drives towards the pickup until its ETA, then along the ride to the dropoff. */
    private static double[] vanLocation(Proposal proposal) {
        long now = System.currentTimeMillis();
        if (now >= proposal.dropoffEta) return proposal.destination;
        if (now >= proposal.pickupEta) {
            double t = (double) (now - proposal.pickupEta) / (proposal.dropoffEta - proposal.pickupEta);
            return new double[]{proposal.origin[0] + (proposal.destination[0] - proposal.origin[0]) * t,
                    proposal.origin[1] + (proposal.destination[1] - proposal.origin[1]) * t};
        }
        double t = Math.max(0, (double) (proposal.pickupEta - now) / PICKUP_DELAY_MS);
        return new double[]{proposal.origin[0] + 0.01 * t, proposal.origin[1]};
    }

    private static String minutes(long millis) {
        return Math.max(0, Math.round(millis / 60_000.0)) + " min";
    }

    private Map<String, Object> proposalJson(Proposal proposal) {
        return Json.obj("proposal_id", proposal.id, "proposal_uuid", "proposal-" + proposal.id,
                "ride_info", rideInfoJson(proposal, null),
                "time_to_expiry", Math.max(0, (proposal.pickupEta - PICKUP_DELAY_MS + 120_000 - System.currentTimeMillis()) / 1000.0));
    }

    private Proposal proposal(Account account, JsonNode body) {
        Long id = Json.number(body, "proposal_id");
        Proposal proposal = id != null ? proposals.get(id) : null;
        if (proposal == null || proposal.accountId != account.id) throw new ApiError(400, "NoSuchProposal", "No such proposal");
        return proposal;
    }

    private Object cancelRideProposal(JsonNode body) {
        Account account = auth(body);
        Long id = Json.number(body, "ride_proposal_id", "proposal_id");
        Ride ride = account.currentRide;
        if (ride != null && "SEARCHING_FOR_DRIVER".equals(ride.status) && id != null && id == ride.proposal.id) {
            // a pending booking cancelled while the server still searches for its driver
            ride.status = "CANCELLED";
            account.history.add(ride);
            account.currentRide = null;
            return ok();
        }
        Proposal proposal = id != null ? proposals.get(id) : null;
        if (proposal == null || proposal.accountId != account.id) throw new ApiError(400, "NoSuchProposal", "No such proposal");
        proposals.remove(proposal.id);
        return ok();
    }

    private Object acceptProposal(JsonNode body) {
        Account account = auth(body);
        Proposal proposal = proposal(account, body);
        if (account.currentRide != null) throw new ApiError(400, "DoubleBookingError", "A ride is already booked");
        if (System.currentTimeMillis() > proposal.pickupEta - PICKUP_DELAY_MS + 120_000) {
            proposals.remove(proposal.id);
            throw new ApiError(400, "StaleProposal", "The proposal has expired");
        }
        proposals.remove(proposal.id);
        Ride ride = new Ride();
        ride.id = ids.incrementAndGet();
        ride.proposal = proposal;
        ride.status = proposal.pending ? "SEARCHING_FOR_DRIVER" : "ACCEPTED";
        ride.searchingBeats = proposal.pending ? SEARCHING_HEARTBEATS : 0;
        ride.expenseCode = Json.text(body, "expense_code");
        account.currentRide = ride;
        // the booked message goes with a ride accepted now, not with one whose driver is still searched for
        return ok("ride_details", rideDetailsJson(ride), "accept_proposal_message", proposal.pending ? null : "Your ride is booked");
    }

    private Map<String, Object> rideDetailsJson(Ride ride) {
        return Json.obj("ride_id", ride.id, "ride_status", ride.status, "status", "ASSIGNED",
                "ride_info", rideInfoJson(ride.proposal, ride), "proposal", proposalJson(ride.proposal));
    }

    /** Moves the current ride on with the clock: boarded at the pickup ETA, finished at the dropoff ETA. */
    private void advance(Account account) {
        Ride ride = account.currentRide;
        if (ride == null) return;
        long now = System.currentTimeMillis();
        if ("ACCEPTED".equals(ride.status) && now >= ride.proposal.pickupEta) ride.status = "BOARDED";
        if ("BOARDED".equals(ride.status) && now >= ride.proposal.dropoffEta) {
            ride.status = "FINISHED";
            account.history.add(ride);
            account.currentRide = null;
            account.feedbackRide = ride.id;
        }
    }

    private Object heartBeat(JsonNode body) {
        Account account = auth(body);
        advance(account);
        if (stillSearching(account)) {
            return ok("pending_ride_status", "SEARCHING_FOR_DRIVER", "prescheduled_rides_count", account.scheduledRides.size(), "active_persona_id", account.activePersonaId);
        }
        Ride ride = account.currentRide;
        return ok("current_ride_details", ride != null ? rideDetailsJson(ride) : null,
                "prescheduled_rides_count", account.scheduledRides.size(),
                "feedback_ride", account.feedbackRide,
                "trip_support", ride != null ? Json.obj() : null,
                "active_persona_id", account.activePersonaId);
    }

    /** A pending booking's driver search: each heartbeat brings it closer; the last one finds the driver and the ride is accepted. */
    private boolean stillSearching(Account account) {
        Ride ride = account.currentRide;
        if (ride == null || !"SEARCHING_FOR_DRIVER".equals(ride.status)) return false;
        if (--ride.searchingBeats > 0) return true;
        ride.status = "ACCEPTED";
        return false;
    }

    /** The passenger and item types the city offers: adults, as many as ride in the rider's booked ride (one for a new
     *  ride), and the others besides (none chosen yet). */
    private static final List<String[]> PASSENGER_TYPES = List.of(new String[]{"child", "Child"}, new String[]{"senior", "Senior"});
    private static final List<String[]> ITEM_TYPES = List.of(new String[]{"stroller", "Stroller"}, new String[]{"wheelchair", "Wheelchair"});

    private Object getPassengersTypes(JsonNode body) {
        Account account = auth(body);
        List<Map<String, Object>> passengers = new ArrayList<>();
        passengers.add(Json.obj("type", "adult", "title", "Adults", "count", account.currentRide != null ? account.currentRide.proposal.passengers : 1));
        for (String[] type : PASSENGER_TYPES) passengers.add(Json.obj("type", type[0], "title", type[1], "count", 0));
        List<Map<String, Object>> items = new ArrayList<>();
        for (String[] type : ITEM_TYPES) items.add(Json.obj("type", type[0], "title", type[1], "count", 0));
        return ok("plus_one_type_passengers", passengers, "plus_one_type_items", items);
    }

    private Ride currentRide(Account account, JsonNode body) {
        advance(account);
        Ride ride = account.currentRide;
        Long id = Json.number(body, "ride_id");
        if (ride == null || (id != null && id != ride.id)) throw new ApiError(400, "NoSuchRide", "No such ride");
        return ride;
    }

    /** The code the van of the ride shows (a QR code and its digits) for the rider to board with. */
    private static String qrCode(Ride ride) {
        return String.valueOf(100000 + ride.id % 900000);
    }

    /** Boards the ride; a boarding code (pickup_token), when the rider sends one, has to be the van's. */
    private Object boardRide(JsonNode body) {
        Account account = auth(body);
        Ride ride = currentRide(account, body);
        if (!"ACCEPTED".equals(ride.status)) throw new ApiError(400, "RideStatusError", "The ride is " + ride.status);
        String code = Json.text(body, "pickup_token");
        if (code != null && !code.equals(qrCode(ride))) throw new ApiError(400, "RideStatusError", "This is not the code of your van");
        ride.status = "BOARDED";
        ride.proposal.pickupEta = Math.min(ride.proposal.pickupEta, System.currentTimeMillis());
        return ok("ride_details", rideDetailsJson(ride));
    }

    private Object getCancellationDetails(JsonNode body) {
        Account account = auth(body);
        Ride ride = currentRide(account, body);
        return ok("cancellation", Json.obj("fee_explanation", "No fee: the driver has not arrived yet"));
    }

    private Object cancelRide(JsonNode body) {
        Account account = auth(body);
        Ride ride = currentRide(account, body);
        if (!"ACCEPTED".equals(ride.status)) throw new ApiError(400, "RideStatusError", "The ride is " + ride.status);
        ride.status = "CANCELLED";
        account.history.add(ride);
        account.currentRide = null;
        return ok("ride_id", ride.id, "ride_status", ride.status);
    }

    private Object getRoute(JsonNode body) {
        Account account = auth(body);
        Ride ride = currentRide(account, body);
        List<Map<String, Object>> points = new ArrayList<>();
        for (double[] point : Json.path(ride.proposal.origin, ride.proposal.destination)) points.add(Json.latLngJson(point));
        return ok("route", points, "stops", List.of(locationJson(ride.proposal.origin), locationJson(ride.proposal.destination)));
    }

    private Object getPriceBreakdown(JsonNode body) {
        Account account = auth(body);
        Proposal proposal = account.currentRide != null ? account.currentRide.proposal : proposal(account, body);
        return ok("pricing_breakdown", Json.obj("total", proposal.cost, "total_str", String.format(Locale.US, "€%.2f", proposal.cost)));
    }

    private Object estimatePassengerCountChange(JsonNode body) {
        Account account = auth(body);
        Ride ride = currentRide(account, body);
        int passengers = passengersOf(body, ride.proposal.passengers);
        double cost = ride.proposal.cost / (1 + 0.5 * (ride.proposal.passengers - 1)) * (1 + 0.5 * (passengers - 1));
        // The price in cents, and the terms for the rider to accept (OK) or keep the ride as it is (DISMISS).
        return ok("success", true, "ride_id", ride.id, "estimated_price", Math.round(cost * 100),
                "announcement", Json.obj("id", ride.id, "title", "Change passengers",
                        "body", String.format(Locale.US, "The ride for %d passengers costs €%.2f", passengers, Math.round(cost * 100) / 100.0),
                        "buttons", List.of(Json.obj("label", "Change", "action", "OK"), Json.obj("label", "Keep", "action", "DISMISS")),
                        "cancelable", true));
    }

    private Object updatePassengerCountChange(JsonNode body) {
        Account account = auth(body);
        Ride ride = currentRide(account, body);
        int passengers = passengersOf(body, ride.proposal.passengers);
        ride.proposal.cost = Math.round(ride.proposal.cost / (1 + 0.5 * (ride.proposal.passengers - 1)) * (1 + 0.5 * (passengers - 1)) * 100) / 100.0;
        ride.proposal.passengers = passengers;
        return ok("success", true, "possible", true, "ride_id", ride.id, "new_count", passengers);
    }

    private static int passengersOf(JsonNode body, int fallback) {
        Long sent = Json.number(body, "new_passenger_count", "passenger_count", "passengers");
        if (sent == null) return fallback;
        if (sent < 1 || sent > 4) throw new ApiError(400, "RideRequestRefused", "1 to 4 passengers");
        return sent.intValue();
    }

    private Ride historyRide(Account account, JsonNode body) {
        Long id = Json.number(body, "ride_id");
        for (Ride ride : account.history) {
            if (id == null ? ride.id == (account.feedbackRide != null ? account.feedbackRide : -1) : ride.id == id) return ride;
        }
        throw new ApiError(400, "NoSuchRide", "No such ride");
    }

    /** Where riders write to and call support. */
    public static final String SUPPORT_EMAIL = "support@rides.example";
    public static final String SUPPORT_PHONE = "+495115550100";
    private static final String FAQ_URL = "http://support.rideshare.example/faq";

    /** The settings asked for (settings_types) that the server holds: the address riders write to support at. */
    private Object getConfiguration(JsonNode body) {
        auth(body);
        Map<String, Object> held = Json.obj("contact_us_email_address", SUPPORT_EMAIL);
        Map<String, Object> asked = new LinkedHashMap<>();
        JsonNode types = Json.find(body, "settings_types");
        if (types != null) types.forEach(type -> {
            if (held.containsKey(type.asText())) asked.put(type.asText(), held.get(type.asText()));
        });
        return ok("share_configuration", asked);
    }

    private static Map<String, Object> supportAction(String id, String title, String subtitle, String type, String url) {
        return Json.obj("action_id", id, "title", title, "subtitle", subtitle, "action_info", Json.obj("action_type", type, "url", url));
    }

    /** The rider's current ride or one of the past ones with this id. */
    private Ride anyRide(Account account, long rideId) {
        if (account.currentRide != null && account.currentRide.id == rideId) return account.currentRide;
        for (Ride ride : account.history) {
            if (ride.id == rideId) return ride;
        }
        throw new ApiError(400, "NoSuchRide", "No such ride");
    }

    /**
     * The rider's help: for a ride asked about (trip_id), that ride's own help first (the driver of the current ride called, the
     * charge of a past one reviewed); then calling or writing to support and the FAQ.
     */
    private Object getSupportActionsList(JsonNode body) {
        Account account = auth(body);
        Long rideId = Json.number(body, "trip_id");
        List<Map<String, Object>> actions = new ArrayList<>();
        if (rideId != null && anyRide(account, rideId) == account.currentRide) {
            actions.add(supportAction("call_driver", "Call the driver", "Reach the driver of this ride", "ActionTypeCall", null));
        } else if (rideId != null && !"CANCELLED".equals(anyRide(account, rideId).status)) {
            actions.add(supportAction("review_charge", "Review the charge", "Support checks what this ride cost", "ActionTypeServer", null));
        }
        actions.add(supportAction("call_support", "Call support", "Talk to an agent", "ActionTypeCall", null));
        actions.add(supportAction("email_support", "Email support", "Answer within a day", "ActionTypeEmail", null));
        actions.add(supportAction("faq", "Frequently asked questions", "Read the FAQ", "ActionTypeWeb", FAQ_URL));
        return ok("actions", actions);
    }

    /** What a support action does (a call, an email, or a request the server carries out), for the ride asked about (ride_public_id). */
    private Object getSupportActionDetails(JsonNode body) {
        Account account = auth(body);
        String actionId = Json.text(body, "action_id");
        Long rideId = Json.number(body, "ride_public_id");
        Ride ride = rideId != null ? anyRide(account, rideId) : null;
        String type;
        Map<String, Object> parameters;
        String header;
        // The support center's own email button names no action.
        switch (actionId == null ? "fallback_email" : actionId) {
            case "call_support":
                type = "ActionDetailsCall";
                parameters = Json.obj("driver_phone_number", SUPPORT_PHONE);
                header = "Call support";
                break;
            case "email_support":
            case "fallback_email":
                type = "ActionDetailsEmail";
                parameters = Json.obj("support_email", SUPPORT_EMAIL);
                header = "Email support";
                break;
            case "call_driver":
                if (ride == null || ride != account.currentRide) throw new ApiError(400, "NoSuchRide", "No ride with a driver to call");
                type = "ActionDetailsCall";
                parameters = Json.obj("driver_phone_number", "+49511" + String.format(Locale.ROOT, "%07d", ride.id));
                header = "Call the driver";
                break;
            case "review_charge":
                if (ride == null || ride == account.currentRide) throw new ApiError(400, "NoSuchRide", "No finished ride to review");
                type = "ActionDetailsServer";
                parameters = Json.obj();
                header = "Review the charge of this ride";
                break;
            default:
                throw new ApiError(400, "TException", "No such support action: " + actionId);
        }
        return ok("header", header, "sub_header", ride != null ? "About your ride " + ride.id : "We are here to help",
                "action_button_title", type.equals("ActionDetailsCall") ? "Call" : type.equals("ActionDetailsEmail") ? "Write" : "Send request",
                "execute_action", Json.obj("action_details_type", type, "execute_action_parameters", parameters),
                "ride_summary", ride == null ? null : Json.obj("ride_id", ride.id,
                        "amount_charged_str", String.format(Locale.US, "€%.2f", ride.proposal.cost),
                        "origin", Addresses.nearest(ride.proposal.origin).shortDescription(),
                        "destination", Addresses.nearest(ride.proposal.destination).shortDescription(),
                        "ride_occurrence_description", Json.obj("timestamp", ride.proposal.pickupEta / 1000.0)));
    }

    /** Carries out a server support action: the charge of the past ride is put up for review, once. */
    private Object executeSupportAction(JsonNode body) {
        Account account = auth(body);
        String actionId = Json.text(body, "action_id");
        if (!"review_charge".equals(actionId)) throw new ApiError(400, "TException", "Support action " + actionId + " is not carried out by the server");
        Ride ride = historyRide(account, body);
        if (ride.chargeReviewRequested) throw new ApiError(400, "TException", "The charge of this ride is under review already");
        ride.chargeReviewRequested = true;
        return ok("title", "Review requested", "body", "Support reviews the charge of your ride and answers at " + account.email,
                "confirmation_text", "The charge is under review");
    }

    /** Whether the rider asked support to review the charge of the ride. */
    public synchronized boolean chargeReviewRequested(long accountId, long rideId) {
        return anyRide(accounts.get(accountId), rideId).chargeReviewRequested;
    }

    /** The expense code a proposal asks for: a corporate profile must give one, a self-employed one may; none for the personal profile. */
    private static String expenseCodeType(Account account) {
        Object type = account.activePersonaId == null ? null : account.personas.get(account.activePersonaId).get("persona_type");
        return "CORPORATE_BUSINESS".equals(type) ? "MANDATORY" : "SELF_BUSINESS".equals(type) ? "OPTIONAL" : "NONE";
    }

    /** The id of the rider's current ride (null: none). */
    public synchronized Long currentRideId(long accountId) {
        Ride ride = accounts.get(accountId).currentRide;
        return ride == null ? null : ride.id;
    }

    /** The expense code the ride was booked with (null: none). */
    public synchronized String rideExpenseCode(long accountId, long rideId) {
        Account account = accounts.get(accountId);
        if (account.currentRide != null && account.currentRide.id == rideId) return account.currentRide.expenseCode;
        return account.history.stream().filter(ride -> ride.id == rideId).map(ride -> ride.expenseCode).findFirst().orElse(null);
    }

    /** Trips at least this long may also go by tram, walking to and from its stops. */
    private static final double PUBLIC_TRANSPORT_METERS = 2500;
    /** Multi-leg proposals by uuid, with the on-demand proposal they were offered beside (its pickup, dropoff and times). */
    private final Map<String, Proposal> publicTransportProposals = new HashMap<>();

    /** A public-transport proposal for a long trip, when the app shows them. */
    private java.util.Optional<Map<String, Object>> publicTransportProposal(JsonNode body, Proposal onDemand) {
        if (!Boolean.TRUE.equals(Json.bool(body, "show_public_transport"))
                || Json.distanceMeters(onDemand.origin, onDemand.destination) < PUBLIC_TRANSPORT_METERS) {
            return java.util.Optional.empty();
        }
        String uuid = "transit-" + onDemand.id;
        publicTransportProposals.put(uuid, onDemand);
        List<Map<String, Object>> legs = legs(onDemand);
        Map<String, Object> tram = legs.get(1);
        Map<String, Object> json = Json.obj("proposal_id", ids.incrementAndGet(), "proposal_uuid", uuid,
                "proposal_type", "multi_leg_public_transportation",
                "ride_info", Json.obj("passengers", onDemand.passengers, "origin", locationJson(onDemand.origin),
                        "destination", locationJson(onDemand.destination), "header", "Tram " + tram.get("line_name"),
                        "pickup", Json.obj("location", locationJson(onDemand.origin), "eta_time", onDemand.pickupEta),
                        "dropoff", Json.obj("location", locationJson(onDemand.destination),
                                "eta_time", (Long) ((Map<?, ?>) legs.get(2).get("dropoff_time")).get("timestamp") * 1000),
                        "ride_cost_str", tram.get("price_str"), "should_show_booking_confirmation", false),
                "time_to_expiry", proposalJson(onDemand).get("time_to_expiry"));
        return java.util.Optional.of(Json.obj("proposal", json, "ride_supplier", "PUBLIC_TRANSPORT", "currency", "EUR",
                "is_recommended", false, "is_selected", false));
    }

    /** Where a multi-provider trip's van meets the tram. */
    private static final Addresses.Address MAIN_STATION = Addresses.byPlaceId("addr-bahnhofstrasse");

    /**
     * For the same long trip, the van to the main station and the tram on (multi_providers): accepted on its route screen,
     * the van ride (a proposal of its own) is booked.
     */
    private java.util.Optional<Map<String, Object>> multiProvidersProposal(JsonNode body, Proposal onDemand) {
        if (!Boolean.TRUE.equals(Json.bool(body, "show_public_transport"))
                || Json.distanceMeters(onDemand.origin, onDemand.destination) < PUBLIC_TRANSPORT_METERS) {
            return java.util.Optional.empty();
        }
        Proposal van = pendingProposal(onDemand); // a copy of the trip, kept to be booked: immediate, to the main station
        van.pending = false;
        van.destination = MAIN_STATION.point;
        van.dropoffEta = van.pickupEta + rideMinutes(van.origin, van.destination) * 60_000;
        van.cost = price(van.origin, van.destination, van.passengers);
        publicTransportProposals.put("multi-" + van.id, onDemand);
        Map<String, Object> rideInfo = rideInfoJson(van, null);
        rideInfo.put("header", "Van and tram");
        return java.util.Optional.of(Json.obj("proposal", Json.obj("proposal_id", van.id, "proposal_uuid", "multi-" + van.id,
                        "proposal_type", "multi_providers", "ride_info", rideInfo, "time_to_expiry", proposalJson(van).get("time_to_expiry")),
                "proposal_type", "IMMEDIATE", "ride_supplier", "VIA", "currency", "EUR", "is_recommended", false, "is_selected", false));
    }

    /** The van to the main station, the tram on from there and the walk to the dropoff. */
    private List<Map<String, Object>> multiProviderLegs(Proposal trip) {
        long arrival = trip.pickupEta / 1000 + rideMinutes(trip.origin, MAIN_STATION.point) * 60;
        List<Map<String, Object>> legs = new ArrayList<>(List.of(Json.obj("type", "via", "leg_instructions", "Van to " + MAIN_STATION.street,
                "pickup_title", "Pickup", "pickup_time", Json.obj("timestamp", trip.pickupEta / 1000),
                "dropoff_title", MAIN_STATION.street, "dropoff_time", Json.obj("timestamp", arrival))));
        legs.addAll(legs(MAIN_STATION, arrival, trip.destination).subList(1, 3));
        return legs;
    }

    /**
     * The legs from pickup to dropoff: a walk to the tram stop at the known corner nearest the pickup, the tram to the corner
     * nearest the dropoff (at the van's speed, leaving in five minutes) and the walk on.
     */
    private List<Map<String, Object>> legs(Proposal trip) {
        return legs(Addresses.nearest(trip.origin), trip.pickupEta / 1000, trip.destination);
    }

    private List<Map<String, Object>> legs(Addresses.Address from, long boarding, double[] destination) {
        Addresses.Address to = Addresses.nearest(destination);
        long alighting = boarding + rideMinutes(from.point, to.point) * 60;
        long walkOn = Math.round(Json.distanceMeters(to.point, destination) / 80) * 60;
        return List.of(
                Json.obj("type", "walking", "leg_instructions", "Walk to " + from.street, "pickup_title", "Pickup",
                        "dropoff_title", from.street, "dropoff_time", Json.obj("timestamp", boarding)),
                Json.obj("type", "tram", "leg_instructions", "Tram 10 to " + to.street, "line_name", "10", "service_name", "Stadtbahn",
                        "pickup_title", from.street, "pickup_time", Json.obj("timestamp", boarding),
                        "dropoff_title", to.street, "dropoff_time", Json.obj("timestamp", alighting), "price_str", "€3.00"),
                Json.obj("type", "walking", "leg_instructions", "Walk to the dropoff", "pickup_title", to.street,
                        "dropoff_title", "Dropoff", "dropoff_time", Json.obj("timestamp", alighting + walkOn), "final_destination",
                        to.shortDescription()));
    }

    /** The route of a public-transport proposal the rider was offered: its legs, and the way back to the map. */
    private Object getMultilegRoute(JsonNode body) {
        Account account = auth(body);
        Proposal trip = publicTransportProposals.get(Json.text(body, "proposal_id"));
        if (trip == null || trip.accountId != account.id) throw new ApiError(400, "NoSuchProposal", "No such proposal");
        boolean multiProviders = Json.text(body, "proposal_id").startsWith("multi-");
        List<Map<String, Object>> legs = multiProviders ? multiProviderLegs(trip) : legs(trip);
        return ok("etad_header", Json.obj("label", "Arrive at", "time", legs.get(legs.size() - 1).get("dropoff_time")), "legs", legs,
                "call_to_action", multiProviders ? Json.obj("type", "ACCEPT", "button_text", "Book the van")
                        : Json.obj("type", "DISMISS", "button_text", "Back to the map"),
                "requested_pickup_title", Addresses.nearest(trip.origin).shortDescription(),
                "requested_dropoff_title", Addresses.nearest(trip.destination).shortDescription());
    }

    /** After a booking (post_book): where and when to meet the van of the rider's booked ride. */
    private Object getPopup(JsonNode body) {
        Account account = auth(body);
        advance(account);
        Ride ride = account.currentRide;
        if (ride == null || !"ACCEPTED".equals(ride.status)) return ok();
        return ok("show_method", "post_book", "popup_header", "Meet your van",
                "popup_message", "Be at " + Addresses.nearest(ride.proposal.origin).shortDescription() + " in "
                        + minutes(ride.proposal.pickupEta - System.currentTimeMillis()) + "; the driver waits two minutes.");
    }

    /** The chat account riders of this city talk to support in. */
    public static final String CHAT_ACCOUNT_KEY = "chat-" + Addresses.CITY_ID;

    /**
     * Help with the rider's ride: live chat with support (its account key, and the ride and rider for the agent to see) while the
     * ride is on, calling support, the FAQ page and the help center.
     */
    private Object getTripSupportActionsList(JsonNode body) {
        Account account = auth(body);
        Long rideId = Json.number(body, "ride_id");
        List<Map<String, Object>> actions = new ArrayList<>();
        if (account.currentRide != null && rideId != null && rideId == account.currentRide.id) {
            Map<String, Object> enrichment = Json.obj("city_id", String.valueOf(Addresses.CITY_ID), "ride_id", String.valueOf(rideId),
                    "rider_id", String.valueOf(account.id), "rider_email", account.email, "rider_phone", account.phone, "department", "Rides");
            actions.add(Json.obj("action_id", "OpenChat", "item_title", "Chat with support", "icon", "Chat",
                    "action", Json.obj("enrichment_data", enrichment, "zopim_chat_account_key", CHAT_ACCOUNT_KEY)));
        }
        actions.add(Json.obj("action_id", "Call", "item_title", "Call support", "icon", "General",
                "action", Json.obj("phone_number", SUPPORT_PHONE)));
        actions.add(Json.obj("action_id", "OpenUrl", "item_title", "Frequently asked questions", "icon", "General",
                "action", Json.obj("url", FAQ_URL)));
        actions.add(Json.obj("action_id", "OpenHelpCenter", "item_title", "Help center", "icon", "HelpCenter"));
        return ok("title", "Help with this ride", "support_actions", actions);
    }

    private Object getPostRideData(JsonNode body) {
        Account account = auth(body);
        Ride ride = historyRide(account, body);
        return ok("ride_id", ride.id, "ride_details", rideDetailsJson(ride), "rating", ride.rating);
    }

    private Object addRideFeedback(JsonNode body) {
        Account account = auth(body);
        Ride ride = historyRide(account, body);
        Long rating = Json.number(body, "rating");
        if (rating == null || rating < 1 || rating > 5) throw new ApiError(400, "TException", "A rating is 1 to 5");
        ride.rating = rating.intValue();
        ride.feedback = Json.text(body, "text");
        if (account.feedbackRide != null && account.feedbackRide == ride.id) account.feedbackRide = null;
        return ok("ride_id", ride.id, "rating", ride.rating);
    }

    private Object getRideFeedbackDetails(JsonNode body) {
        Account account = auth(body);
        Ride ride = historyRide(account, body);
        return ok("ride_id", ride.id, "rating", ride.rating, "feedback_text", ride.feedback);
    }

    private Map<String, Object> historyJson(Ride ride) {
        return Json.obj("ride_id", ride.id, "pickup_ts", ride.proposal.pickupEta / 1000,
                "origin_address", List.of(Addresses.nearest(ride.proposal.origin).shortDescription(), Addresses.CITY_NAME),
                "destination_address", List.of(Addresses.nearest(ride.proposal.destination).shortDescription(), Addresses.CITY_NAME),
                "driver_name", "Sam Driver", "passengers_count", ride.proposal.passengers,
                "ride_cost_str", "CANCELLED".equals(ride.status) ? "€0.00" : String.format(Locale.US, "€%.2f", ride.proposal.cost));
    }

    private Object getPaymentHistory(JsonNode body) {
        Account account = auth(body);
        List<Map<String, Object>> events = new ArrayList<>();
        for (int i = account.history.size() - 1; i >= 0; i--) {
            Ride ride = account.history.get(i);
            boolean charged = !"CANCELLED".equals(ride.status);
            events.add(Json.obj("event_ts", ride.proposal.pickupEta / 1000.0, "payment_event_type", charged ? "RIDE" : "RIDE_CANCEL",
                    "amount", charged ? ride.proposal.cost : 0.0,
                    "amount_str", charged ? String.format(Locale.US, "€%.2f", ride.proposal.cost) : "€0.00",
                    "event_description", "Ride " + ride.id + " " + ride.status.toLowerCase(Locale.ROOT),
                    "ride_history_details", historyJson(ride),
                    "is_failed", false, "is_post_ride", charged, "is_waived", !charged));
        }
        return ok("payment_events", events, "last_event_ts", account.history.isEmpty() ? 0.0 : account.history.get(0).proposal.pickupEta / 1000.0);
    }

    private Object getRideHistoryDetails(JsonNode body) {
        Account account = auth(body);
        Ride ride = historyRide(account, body);
        return ok("ride_history_details", historyJson(ride), "ride_id", ride.id, "rating", ride.rating);
    }

    private Object getPoiList(JsonNode body) {
        double[] near = Json.latLng(body, "location");
        List<Map<String, Object>> pois = new ArrayList<>();
        for (Addresses.Address address : Addresses.ALL) {
            if (near == null || Json.distanceMeters(near, address.point) < 3000) {
                pois.add(Json.obj("title", address.shortDescription(), "description", address.description(),
                        "short_description", address.shortDescription(), "location", Json.latLngJson(address.point),
                        "is_on_map", true));
            }
        }
        return ok("point_of_interests", pois);
    }

    private static final long QUARTER_MS = 15 * 60_000L;

    /** 2.00 base and 1.50 a km for the first passenger; each further passenger pays half. */
    private static double price(double[] origin, double[] destination, int passengers) {
        return Math.round((2.0 + 1.5 * Json.distanceMeters(origin, destination) / 1000) * (1 + 0.5 * (passengers - 1)) * 100) / 100.0;
    }

    /** The minutes the van takes from the origin to the destination (none known: 0). */
    private static long rideMinutes(double[] origin, double[] destination) {
        return origin == null || destination == null ? 0 : Math.round(Math.max(3, Json.distanceMeters(origin, destination) / SPEED_METERS_PER_MINUTE));
    }

    /**
     * The slots a ride can be booked in, every quarter of an hour from half an hour on for two days: pickup times by
     * departure, or by arrival the dropoff slots the van reaches on the ride from origin to destination.
     */
    private Object getPrescheduledTimeslots(JsonNode body) {
        auth(body);
        String method = Json.text(body, "method_name");
        // arriving: the first quarter-hour the van reaches after the ride from a pickup slot
        long shift = "arrival".equals(method)
                ? (rideMinutes(Json.latLng(body, "origin"), Json.latLng(body, "destination")) * 60_000L + QUARTER_MS - 1) / QUARTER_MS * QUARTER_MS : 0;
        long first = (System.currentTimeMillis() / QUARTER_MS + 3) * QUARTER_MS;
        List<Long> openings = new ArrayList<>();
        for (long pickup = first; pickup < first + 2 * 24 * 60 * 60_000L; pickup += QUARTER_MS) {
            openings.add((pickup + shift) / 1000);
        }
        return ok("timeslot_opening_ts", openings, "timeslot_duration_sec", QUARTER_MS / 1000, "timeslot_format_type", "START_TIME",
                "timeslot_method", method, "prescheduled_selector_header", "arrival".equals(method) ? "Arrive by" : "Leave at",
                "prescheduled_selector_call_to_action", "arrival".equals(method) ? "Arrive" : "Depart");
    }

    /** A pickup (seconds) the server books: a quarter-hour slot from half an hour on. */
    private static void checkSlot(Long opening) {
        if (opening == null || opening * 1000 % QUARTER_MS != 0 || opening * 1000 < System.currentTimeMillis() + 2 * QUARTER_MS - 60_000L) {
            throw new ApiError(400, "PrescheduledRideTimeslotError", "This time slot can't be booked");
        }
    }

    /**
     * Validates (or, when booking, keeps) a ride booked ahead: one ride of a new series, picked up in the timeslot the
     * body's ride_details name, shown as BOOKED.
     */
    private Object prescheduledAnswer(Account account, JsonNode body, boolean book) {
        JsonNode seriesDetails = body.get("series_details");
        Long opening = Json.number(body.get("ride_details"), "opening_time_slots_ts");
        Long closing = Json.number(body.get("ride_details"), "closing_time_slots_ts");
        if (seriesDetails == null || seriesDetails.isNull() || opening == null) {
            throw new ApiError(400, "PrescheduledRideError", "The ride needs its route and pickup time");
        }
        long seriesId = ids.incrementAndGet();
        Map<String, Object> series = Json.obj("id", seriesId,
                "prescheduled_recurring_series_details", Json.MAPPER.convertValue(seriesDetails, Map.class), "rides_number", 1);
        Map<String, Object> ride = Json.obj("id", ids.incrementAndGet(), "series_id", seriesId,
                "prescheduled_recurring_series_ride_details", Json.obj("opening_time_slots_ts", opening,
                        "closing_time_slots_ts", closing, "timeslot_method", Json.text(body.get("ride_details"), "timeslot_method"),
                        "display_status", "BOOKED", "ride_status_text", "Booked", "pickup_ts", opening, "dropoff_ts", closing));
        if (book) {
            account.series.put(seriesId, series);
            account.scheduledRides.add(ride);
        }
        // the booking's confirmation: the pickup window filled in by the app, its done button and the return's offer
        return ok("title", book ? "Ride booked" : "Ride available",
                "response_message", book ? "Your van picks you up {pickup_window}" : "Pickup between the times shown",
                "confirmation_type", book ? "RESERVED" : null, "response_button_text", book ? "Done" : null,
                "book_return_button_text", book ? "Book return" : null,
                "header_text", "Pickup from " + java.time.format.DateTimeFormatter.ofPattern("HH:mm")
                        .withZone(java.time.ZoneId.of("Europe/Berlin")).format(java.time.Instant.ofEpochSecond(opening)),
                "pickup_start_timestamp", opening, "pickup_end_timestamp", closing,
                "prescheduled_recurring_series", series, "prescheduled_recurring_series_rides", List.of(ride));
    }

    /** Moves the booked ride the body names to the slot its details give (the series holds one ride, so all_rides changes nothing more). */
    private Object editPrescheduledRide(JsonNode body) {
        Account account = auth(body);
        JsonNode sent = body.get("ride");
        Long rideId = Json.number(sent, "id");
        JsonNode details = sent == null ? null : sent.get("prescheduled_recurring_series_ride_details");
        Map<String, Object> ride = account.scheduledRides.stream().filter(candidate -> candidate.get("id").equals(rideId)).findFirst()
                .orElseThrow(() -> new ApiError(400, "PrescheduledRideError", "No such booked ride"));
        Long opening = Json.number(details, "opening_time_slots_ts");
        checkSlot(opening);
        Long closing = Json.number(details, "closing_time_slots_ts");
        @SuppressWarnings("unchecked")
        Map<String, Object> rideDetails = (Map<String, Object>) ride.get("prescheduled_recurring_series_ride_details");
        rideDetails.put("opening_time_slots_ts", opening);
        rideDetails.put("closing_time_slots_ts", closing);
        rideDetails.put("pickup_ts", opening);
        rideDetails.put("dropoff_ts", closing);
        return ok("title", "Ride moved", "response_message", "Pickup between the times shown", "response_button_text", "Got it",
                "pickup_start_timestamp", opening,
                "pickup_end_timestamp", closing, "prescheduled_recurring_series", account.series.get((Long) ride.get("series_id")),
                "prescheduled_recurring_series_rides", List.of(ride));
    }

    /** series_id names a ride; cancel_all_series drops its whole series, otherwise only that ride (and an emptied series). */
    private Object cancelPrescheduledRide(JsonNode body) {
        Account account = auth(body);
        Long rideId = Json.number(body, "series_id");
        boolean all = Boolean.TRUE.equals(Json.bool(body, "cancel_all_series"));
        Map<String, Object> ride = null;
        for (Map<String, Object> candidate : account.scheduledRides) {
            if (rideId != null && rideId.equals(candidate.get("id"))) ride = candidate;
        }
        if (ride == null) {
            throw new ApiError(400, "PrescheduledRideError", "No such booked ride");
        }
        Object seriesId = ride.get("series_id");
        if (all) {
            account.scheduledRides.removeIf(candidate -> seriesId.equals(candidate.get("series_id")));
        } else {
            account.scheduledRides.remove(ride);
        }
        if (account.scheduledRides.stream().noneMatch(candidate -> seriesId.equals(candidate.get("series_id")))) {
            account.series.remove(seriesId);
        }
        return ok("cancelled", true);
    }

    /** The rides the rider has booked ahead, as the server keeps them. */
    public List<Map<String, Object>> scheduledRides(long accountId) {
        return accounts.get(accountId).scheduledRides;
    }

    /** Tips of 10, 15 and 20 per cent of the last ride's cost. */
    private Object getTipping(JsonNode body) {
        Account account = auth(body);
        if (account.currentRide == null && account.history.isEmpty()) throw new ApiError(400, "NoSuchRide", "No ride to tip");
        Ride ride = account.currentRide != null ? account.currentRide : account.history.get(account.history.size() - 1);
        List<Map<String, Object>> options = new ArrayList<>();
        for (int percent : new int[]{10, 15, 20}) {
            double amount = Math.round(ride.proposal.cost * percent) / 100.0;
            options.add(Json.obj("percent", percent, "amount", amount, "amount_str", String.format(Locale.US, "€%.2f", amount)));
        }
        return ok("ride_id", ride.id, "tipping_options", options);
    }

    /** A tip (in whole euros) for one of the rider's finished rides: charged to the rider's payment method and kept on the ride. */
    private Object postRideTipping(JsonNode body) {
        Account account = auth(body);
        Ride ride = historyRide(account, body);
        Long amount = Json.number(body, "tip_amount");
        if (amount == null || amount <= 0) throw new ApiError(400, "TException", "No tip amount");
        if (ride.tipCents > 0) throw new ApiError(400, "TException", "The ride was tipped already");
        chargeOrRefuse(account, (int) (amount * 100));
        ride.tipCents = (int) (amount * 100);
        return ok();
    }

    /** The tip the rider gave the ride, in cents, as the server keeps it (0: none). */
    public synchronized int rideTipCents(long accountId, long rideId) {
        for (Ride ride : accounts.get(accountId).history) {
            if (ride.id == rideId) return ride.tipCents;
        }
        throw new IllegalArgumentException("No such ride: " + rideId);
    }

    // ---- purchases ----

    /** The passes on sale: a week and a month of rides. */
    private static final List<Map<String, Object>> PASSES = List.of(
            Json.obj("id", 1L, "type", "PASS", "title", "Week pass", "amount_to_pay_in_cents", 1500, "currency", "EUR", "includes_tax", true,
                    "term_days", 7, "option_body", "Rides for 7 days", "option_confirmation", "Buy the week pass for €15.00?"),
            Json.obj("id", 2L, "type", "PASS", "title", "Month pass", "amount_to_pay_in_cents", 4900, "currency", "EUR", "includes_tax", true,
                    "term_days", 30, "option_body", "Rides for 30 days", "option_confirmation", "Buy the month pass for €49.00?"));

    private static final List<Map<String, Object>> CREDITS = List.of(
            Json.obj("id", 11L, "type", "CREDIT", "title", "€20 ride credit", "amount_to_pay_in_cents", 2000, "currency", "EUR", "includes_tax", true,
                    "option_body", "Pay for rides from your balance", "option_confirmation", "Buy €20.00 of ride credit?"));

    private static String euros(int cents) {
        return String.format(java.util.Locale.ROOT, "€%d.%02d", cents / 100, cents % 100);
    }

    private static Map<String, Object> pass(String id) {
        for (Map<String, Object> pass : PASSES) {
            if (String.valueOf(pass.get("id")).equals(id)) return pass;
        }
        throw new ApiError(400, "TException", "No such pass: " + id);
    }

    /**
     * Charges the amount to the personal profile's default payment method: refused unless a test set
     * purchases to be accepted, refused without a payment method, and a voucher pays only what it
     * still holds.
     */
    private void chargeOrRefuse(Account account, int cents) {
        if (!acceptPurchases) throw new ApiError(402, "PaymentError", "The payment was not accepted");
        Object defaultId = personal(account).get("default_payment_method_id");
        Map<String, Object> method = defaultId instanceof Number ? account.cards.get(((Number) defaultId).longValue()) : null;
        if (method == null) throw new ApiError(402, "PaymentError", "No payment method to pay with");
        if ("voucher".equals(method.get("payment_method"))) {
            int balance = (Integer) method.get("balance_cents");
            if (balance < cents) throw new ApiError(402, "PaymentError", "The voucher holds only " + euros(balance));
            method.put("balance_cents", balance - cents);
        }
    }

    private Object makePurchase(JsonNode body) {
        Account account = auth(body);
        String optionId = String.valueOf(Json.number(body, "subscription_id"));
        for (Map<String, Object> credit : CREDITS) {
            if (String.valueOf(credit.get("id")).equals(optionId)) {
                chargeOrRefuse(account, (Integer) credit.get("amount_to_pay_in_cents"));
                account.creditCents += (Integer) credit.get("amount_to_pay_in_cents");
                return ok("account", accountJson(account));
            }
        }
        Map<String, Object> pass = pass(optionId);
        chargeOrRefuse(account, (Integer) pass.get("amount_to_pay_in_cents"));
        account.activeSubscription = Json.obj("id", pass.get("id"), "title", pass.get("title"),
                "short_expiration_term", pass.get("term_days") + " days");
        return ok("account", accountJson(account));
    }

    /** Ticket types on sale, with their price in cents. */
    private static final Map<String, Integer> TICKET_PRICES = Map.of("single", 300, "day", 800);

    private Object purchaseTickets(JsonNode body) {
        Account account = auth(body);
        JsonNode tickets = Json.find(body, "tickets");
        if (tickets == null || !tickets.isObject() || tickets.size() == 0) throw new ApiError(400, "TException", "No tickets chosen");
        int total = 0;
        for (java.util.Iterator<Map.Entry<String, JsonNode>> it = tickets.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entry = it.next();
            Integer price = TICKET_PRICES.get(entry.getKey());
            if (price == null || entry.getValue().asInt() < 0) throw new ApiError(400, "TException", "No such ticket: " + entry.getKey());
            total += price * entry.getValue().asInt();
        }
        chargeOrRefuse(account, total);
        tickets.fields().forEachRemaining(entry -> {
            for (int i = 0; i < entry.getValue().asInt(); i++) {
                long id = ids.incrementAndGet();
                account.tickets.add(Json.obj("ticket_id", id, "ticket_type", entry.getKey(),
                        "purchase_ts", System.currentTimeMillis() / 1000, "url", getBaseUrl() + "tickets/" + id + ".png"));
            }
        });
        return ok("tickets", account.tickets);
    }

    // ---- promo codes ----

    private static final int REFERRAL_CREDIT_CENTS = 1000;

    /**
     * A promo code is another rider's referral code ("RIDE" and that rider's id, as
     * getShareConfigurations gives it): it adds ride credit to the account, once per rider, and
     * never for the rider's own code. Any other code is refused.
     */
    private Object usePromoCode(JsonNode body) {
        Account account = auth(body);
        String code = Json.text(body, "promo_code");
        String key = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        Account referrer = key.matches("RIDE\\d{1,18}") ? accounts.get(Long.valueOf(key.substring(4))) : null;
        if (referrer == null || referrer == account) {
            throw new ApiError(400, "InvalidPromoCode", "Promo code " + code + " is not valid");
        }
        if (account.referredBy != null) {
            throw new ApiError(400, "InvalidPromoCode", "A referral code was already used on this account");
        }
        account.referredBy = referrer.id;
        account.creditCents += REFERRAL_CREDIT_CENTS;
        return ok();
    }
}
