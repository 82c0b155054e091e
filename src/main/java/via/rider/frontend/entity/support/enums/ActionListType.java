package via.rider.frontend.entity.support.enums;

/**
 * How a support action is carried out: by phone, e-mail, a server call or a web page.
 */
public enum ActionListType {
    ActionTypeCall,
    ActionTypeEmail,
    ActionTypeServer,
    ActionTypeWeb
}
