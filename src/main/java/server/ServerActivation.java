/*
 * A plain holder with one public mutable field, requestTime, set and read by other classes.
 */
package server;

/**
 * Owner of an activation answer from the data server; ActivationParser logs under its name and
 * stores the server's MarketAllow value in BsvStorage ("ActivationServer").
 */
public final class ServerActivation {
    public long requestTime;
}
