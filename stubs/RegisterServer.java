/*
 * Answers POSTs to /v1/register one at a time: serve is synchronized, so requests and uids change
 * for one request at a time, even though NanoHTTPD serves each connection on its own thread. url()
 * holds the real port only after start().
 */
package stubs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.util.DateFormatter;
import fi.iki.elonen.NanoHTTPD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the registration server that the app registers with on its first start, which
 * cannot be reached from here. It listens on this machine; the app finds it through the
 * "register.url" setting. A POST to /v1/register whose xs header signs its ts header gets a uid
 * (the same one again for the same device info "ai") and a new access key and token.
 */
public class RegisterServer extends NanoHTTPD {
    public final Map<String, String> uids = new HashMap<>();
    public int requests;

    public RegisterServer() {
        super("127.0.0.1", 0);
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort() + "/v1/register";
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        requests++;
        if (!Method.POST.equals(session.getMethod()) || !"/v1/register".equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
        }
        String ts = session.getHeaders().get("ts");
        if (ts == null || !DateFormatter.sign(ts).equals(session.getHeaders().get("xs"))) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "bad signature");
        }
        try {
            session.parseBody(new HashMap<String, String>());
            String ai = session.getParms().get("ai");
            if (ai == null || ai.isEmpty()) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "no device info");
            }
            String uid = uids.get(ai);
            if (uid == null) {
                uid = UUID.randomUUID().toString();
                uids.put(ai, uid);
            }
            JSONObject answer = new JSONObject();
            answer.put("uid", uid);
            answer.put("access_key", UUID.randomUUID().toString());
            answer.put("access_token", UUID.randomUUID().toString());
            return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
        } catch (IOException | ResponseException | JSONException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
        }
    }
}
