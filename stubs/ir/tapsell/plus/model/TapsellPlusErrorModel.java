// Stand-in for the Tapsell Plus ad SDK: the error of a show.
package ir.tapsell.plus.model;

public final class TapsellPlusErrorModel {
    private final String errorMessage;

    public TapsellPlusErrorModel(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
