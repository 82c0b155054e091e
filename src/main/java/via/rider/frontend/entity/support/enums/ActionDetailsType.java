/*
 * Action detail kinds: call, e-mail, server or web, matched by name.
 */
package via.rider.frontend.entity.support.enums;

public enum ActionDetailsType {
    ActionDetailsCall,
    ActionDetailsEmail,
    ActionDetailsServer,
    ActionDetailsWeb
}
