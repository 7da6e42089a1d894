package wifi;

/** The broadcasts the Wi-Fi screen listens to, sent under their names. */
public enum BroadcastAction {
    TG_UPDATE_NETS, TG_CONNECT_EVENT
}
