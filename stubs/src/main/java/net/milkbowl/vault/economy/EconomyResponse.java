// Stand-in for Vault's EconomyResponse: the result of a money transaction.
package net.milkbowl.vault.economy;

public class EconomyResponse {

    public static enum ResponseType {
        SUCCESS, FAILURE
    }

    /** Amount changed by the transaction. */
    public final double amount;
    /** Balance after the transaction. */
    public final double balance;
    public final ResponseType type;
    /** Null on success. */
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }
}
