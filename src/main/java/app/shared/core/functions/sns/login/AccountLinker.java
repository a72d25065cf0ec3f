package app.shared.core.functions.sns.login;

/**
 * Whether a sign-in is already registered on this device.
 */
public interface AccountLinker {
    boolean isLinked();
}
