// Stand-in for the MeChat customer-chat SDK, which no registry serves: the app only creates this
// config and passes it to MCClient.startMCConversationActivity.
package com.mechat.mechatlibrary;

public class MCOnlineConfig {
}
