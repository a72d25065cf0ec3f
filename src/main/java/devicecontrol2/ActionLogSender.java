package devicecontrol2;

/**
 * The role RemoteDeviceManager plays for the recording screens: the reader of recorded items from
 * remote devices. The screens use RemoteDeviceManager directly, so the type declares no members.
 */
public interface ActionLogSender {
}
