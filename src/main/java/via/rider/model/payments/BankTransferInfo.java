package via.rider.model.payments;

/**
 * The bank account a rider enters to pay by bank transfer: its IBAN and the account holder's name.
 */
public class BankTransferInfo {

    private final String iban;
    private final String accountHolderName;

    public BankTransferInfo(String iban, String accountHolderName) {
        this.iban = iban;
        this.accountHolderName = accountHolderName;
    }

    public String getIban() {
        return iban;
    }

    public String getAccountHolderName() {
        return accountHolderName;
    }
}
