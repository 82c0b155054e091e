/*
 * Wraps a server-driven menu as its list of MenuItem entries plus a version number, bound to the
 * menu_items and version keys.
 */
package via.rider.frontend.entity.rider.dynamicmenu;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class MenuMetadata implements Serializable {
    private final List<MenuItem> mMenuItems;
    /**
     * Boxed, so a response without a version gives null rather than 0; compare it only after a
     * null check.
     */
    private final Integer mVersion;

    @JsonCreator
    public MenuMetadata(@JsonProperty("menu_items") List<MenuItem> menuItems,
                        @JsonProperty("version") Integer version) {
        mMenuItems = menuItems;
        mVersion = version;
    }

    @JsonProperty("menu_items")
    public List<MenuItem> getMenuItems() {
        return mMenuItems;
    }

    @JsonProperty("version")
    public Integer getVersion() {
        return mVersion;
    }
}
