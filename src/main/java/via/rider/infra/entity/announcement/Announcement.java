/*
 * Immutable value that Jackson builds through the annotated seven-argument constructor and writes
 * back through getters annotated with the same keys. Serializable lets Java serialization carry
 * the whole object.
 */
package via.rider.infra.entity.announcement;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.infra.frontend.entity.InfraWebVerificationState;

/**
 * A message the server (or the app itself) shows to the rider in a dialog: title, subtitle, body
 * and buttons. Some announcements also carry the state of a web verification step.
 */
public class Announcement implements Serializable {

    /**
     * A boxed Long, so it is null when the JSON has no "id" or the six-argument constructor was
     * given null.
     */
    private final Long id;
    private final String body;
    private final List<AnnouncementButton> buttons;
    private final String subtitle;
    private final String title;
    /**
     * A primitive, so a missing "cancelable" key leaves it false.
     */
    private final boolean cancelable;
    private final InfraWebVerificationState webViewState;

    public Announcement(Long id, String body, List<AnnouncementButton> buttons, String subtitle, String title,
                        boolean cancelable) {
        // For announcements built in code, which carry no web verification state.
        this(id, body, buttons, subtitle, title, cancelable, null);
    }

    /**
     * Jackson calls this with null for any key missing from the JSON, so every reference field may
     * be null.
     */
    @JsonCreator
    public Announcement(@JsonProperty("id") Long id,
                        @JsonProperty("body") String body,
                        @JsonProperty("buttons") List<AnnouncementButton> buttons,
                        @JsonProperty("subtitle") String subtitle,
                        @JsonProperty("title") String title,
                        @JsonProperty("cancelable") boolean cancelable,
                        @JsonProperty("web_view_state") InfraWebVerificationState webViewState) {
        this.id = id;
        this.body = body;
        // The list is stored as given, without a copy.
        this.buttons = buttons;
        this.subtitle = subtitle;
        this.title = title;
        this.cancelable = cancelable;
        this.webViewState = webViewState;
    }

    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("body")
    public String getBody() {
        return body;
    }

    @JsonProperty("buttons")
    public List<AnnouncementButton> getButtons() {
        return buttons;
    }

    @JsonProperty("subtitle")
    public String getSubtitle() {
        return subtitle;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("cancelable")
    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * The snake_case key matches the creator parameter, so the field survives being written out
     * and read back.
     */
    @JsonProperty("web_view_state")
    public InfraWebVerificationState getWebViewState() {
        return webViewState;
    }

    /**
     * An announcement is worth showing when it has something to say: a title or a body.
     */
    @JsonIgnore
    public boolean isValid() {
        // TextUtils.isEmpty counts null and "" as empty. For example, title "" and body "Hi" gives
        // true, while an announcement with only buttons gives false. @JsonIgnore keeps this out of
        // the JSON.
        return !TextUtils.isEmpty(title) || !TextUtils.isEmpty(body);
    }
}
