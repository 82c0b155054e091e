package via.rider.frontend.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

import via.rider.frontend.entity.payment.PaymentMethodType;

/**
 * Reads a payment method type from the server's name for it ("credit_card", "google_pay", ...).
 * A name this app does not know, an empty string or a non-text value gives null instead of
 * failing the whole answer, so an account holding a newer kind of payment method still loads.
 */
public class PaymentMethodTypeDeserializer extends StdDeserializer<PaymentMethodType> {

    public PaymentMethodTypeDeserializer() {
        super(PaymentMethodType.class);
    }

    @Override
    public PaymentMethodType deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        if (p.getCurrentToken() != JsonToken.VALUE_STRING) {
            p.skipChildren();
            return null;
        }
        String value = p.getText().trim();
        if (value.isEmpty()) {
            return null;
        }
        return PaymentMethodType.forValue(value);
    }
}
