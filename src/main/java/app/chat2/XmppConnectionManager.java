/*
 * Keeps one shared Smack XMPP TCP connection for the process and routes chat, call signalling,
 * presence and push notifications through it. getInstance's double-checked lock runs the private
 * constructor once. The constructor builds the configuration from stored preferences, registers
 * stanza providers, reconnection handling, receipt handling and an all-stanza listener, and starts
 * connect-and-login on a background thread. Lifecycle callbacks become sticky EventBus events that
 * are also saved to preferences through postConnectionEvent. authenticated then enables stream
 * management, client state, presence and pings. deliverMessage sends a chat message and may start
 * a delayed check that sends a Firebase Cloud Messaging push while the stored delivery status is
 * not yet received.
 */
package app.chat2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brideto.brideto.Activities.HeyPickupApplication;
import com.brideto.brideto.Activities.VolleyQueue;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Services.MessageQueueService;
import com.brideto.brideto.Services.XmppSessionService;
import com.brideto.brideto.Webrtc.Activity.CallStateHolder;

import app.chat2.extension.provider.ReadReceiptProvider;
import app.constants.MessageStatus;
import app.gallery.util.AppUtils;
import app.model.ConversationTable;
import app.model.RosterContact;
import app.prefs.AppPreferences;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.blocking.provider.BlockedErrorExtensionProvider;
import org.jivesoftware.smackx.csi.ClientStateIndicationManager;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.android.ServerPingWithAlarmManager;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jivesoftware.smackx.vcardtemp.provider.VCardProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * The single instance is its own connection, ping-failure and reconnection listener. The
 * constructor registers it on the connection and the reconnection manager, and setupPing registers
 * it on the PingManager.
 */
public class XmppConnectionManager implements ConnectionListener, PingFailedListener, ReconnectionListener{

    /**
     * Log tag used by every log line of this class.
     */
    public static String TAG = "e";
    /**
     * Static and shared by every notifyWithRetry call and its timer task. A push is sent only
     * while the count is below 2, and each push adds one.
     */
    public static int retryCount = 0;
    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile XmppConnectionManager instance = null;
    /**
     * Created once in the constructor and never replaced. Every send method and every Smack
     * manager lookup in this class uses it.
     */
    private XMPPTCPConnection connection;
    private ReconnectionManager reconnectionManager;
    /**
     * Latest event set by postConnectionEvent; checkConnection reads it only to log the status.
     */
    private ConnectionEvent lastEvent;
    /**
     * Assigned by setupPing. authenticated calls setupPing before pingTask.run, because pingTask
     * dereferences this field.
     */
    PingManager pingManager;
    /**
     * Used both as the XMPP domain in the configuration and as the ping-support target in
     * setupPing.
     */
    public static String DOMAIN = "xmpp.example";
    /**
     * TCP port passed to the connection configuration.
     */
    public static int PORT = 5622;



    /**
     * A second construction throws, so the only path to an instance is getInstance.
     */
    private XmppConnectionManager()
    {
        if(instance != null)
        {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }else {

            // This is a global Smack setting of 10 * 1000 = 10,000 ms. It bounds how long
            // synchronous calls such as isPingSupported and pingMyServer wait for an answer.
            SmackConfiguration.setDefaultReplyTimeout(10*1000);
            // Credentials are read once here, so the built configuration keeps the username and
            // password that were stored at construction time.
            AppPreferences prefs= AppPreferences.getInstance();

            XMPPTCPConnectionConfiguration conConfig=null;

            try {

                Log.e("username",IdFormatter.toUsername(prefs.getUsername()));


                // A stringprep failure while parsing DOMAIN lands in the first catch below.
                DomainBareJid domain = JidCreate.domainBareFrom(DOMAIN);

                 // The login name is the username passed through IdFormatter.toUsername. The
                 // resource is "App-Chat" followed by that same formatted name. TLS is required,
                 // DNSSEC is off and Smack's debugger is on. The host address is resolved with
                 // InetAddress.getByName on this thread, separately from the XMPP domain, and a
                 // failed lookup ends in the UnknownHostException catch.
                 conConfig =
                        XMPPTCPConnectionConfiguration.builder()
                                .setUsernameAndPassword(IdFormatter.toUsername(prefs.getUsername()),prefs.getPassword())
                                .setResource(Resourcepart.from("App-Chat" + IdFormatter.toUsername(prefs.getUsername())))
                                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                                .setHostAddress(InetAddress.getByName("node1.xmpp.example"))
                                .setDnssecMode(ConnectionConfiguration.DnssecMode.disabled)
                                .setXmppDomain(domain)
                                .enableDefaultDebugger()
                                .setPort(PORT)
                                .build();

            } catch (XmppStringprepException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }  catch (Exception e) {
                e.printStackTrace();
            }

            // SASL blacklisting is static and applies to every connection in the process.
            // SCRAM-SHA-1 is excluded and DIGEST-MD5 is allowed again.
            SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
            SASLAuthentication.unBlacklistSASLMechanism("DIGEST-MD5");
            //framework to autorecover from a temporary connection failure (XEP-0198)
            XMPPTCPConnection.setUseStreamManagementResumptionDefault(true);
            // Both defaults are set before the XMPPTCPConnection is created, so the new connection
            // starts with stream management and resumption enabled.
            XMPPTCPConnection.setUseStreamManagementDefault(true);

            // Creates the connection object without any network I/O; connecting happens on the
            // thread started below.
            connection = new XMPPTCPConnection(conConfig);
            Roster roster = Roster.getInstanceFor(connection);
            // The roster is not fetched at login, and incoming subscription requests are accepted
            // automatically. Both are set before the first login so they already apply to it.
            roster.setRosterLoadedAtLogin(false);
            roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);

            // Routes connected, authenticated and closed callbacks to the methods of this class.
            connection.addConnectionListener(this);

            reconnectionManager = ReconnectionManager.getInstanceFor(connection);
            // After an unexpected close, Smack retries with growing random delays. Each attempt is
            // reported to reconnectingIn, and a failed attempt to reconnectionFailed.
            reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.RANDOM_INCREASING_DELAY);
            reconnectionManager.enableAutomaticReconnection();
            reconnectionManager.addReconnectionListener(this);

            // ProviderManager is process-wide: these parsers let incoming stanzas carry typed
            // extension objects, keyed by element name and namespace, for blocking errors,
            // receipts, receipt requests, the "urn:xmpp:read" element, ping IQs and vCards.
            ProviderManager.addExtensionProvider("blocked",
                    "urn:xmpp:blocking:errors",
                    new BlockedErrorExtensionProvider());
            ProviderManager.addExtensionProvider(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE,
                    new DeliveryReceipt.Provider());
            // The receipt request namespace is read from a throwaway instance rather than a
            // constant.
            ProviderManager.addExtensionProvider(DeliveryReceiptRequest.ELEMENT, new DeliveryReceiptRequest().getNamespace(), new DeliveryReceiptRequest.Provider());

            ProviderManager.addIQProvider("ping",
                    "urn:xmpp:ping", new PingProvider());

            ProviderManager.addIQProvider("vCard", "vcard-temp",new VCardProvider());

            ProviderManager.addExtensionProvider("read",
                    "urn:xmpp:read", new ReadReceiptProvider());


            // Network I/O cannot run on Android's main thread, so connect and login run here. The
            // constructor returns before login finishes, so a freshly returned instance may not be
            // authenticated yet.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Connect and login are attempted only when preferences mark the user as
                        // logged in; otherwise the connection stays idle until connectAndLogin is
                        // called.
                        if(AppPreferences.getInstance().isLoggedIn())
                        connection.connect().login();
                    } catch (XMPPException.StreamErrorException e) {
                        // Stream errors are logged by their descriptive text only; reconnection is
                        // left to the reconnection manager.
                        Log.e(TAG, "Straem Error :" + e.getStreamError().getDescriptiveText());

                    } catch (SmackException.AlreadyConnectedException e) {
                        Log.w("SMACK", "Already Connected");
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    }
            }).start();
            Log.e(TAG, "new connection creating");
            // Receipt handling is registered on the connection right after the login thread
            // starts.
            registerDeliveryReceipts();

            //synchronous listener would get the message before going forward ...
            connection.addSyncStanzaListener(new IncomingMessageHandler(),anyStanzaFilter);
        }

    }

    /**
     * Accepts every stanza, so IncomingMessageHandler sees messages, presences and IQs alike.
     * Instance field initializers run before the constructor body, so this filter is already set
     * when the constructor passes it to addSyncStanzaListener.
     */
    StanzaFilter anyStanzaFilter = new StanzaFilter() {
        @Override
        public boolean accept(Stanza stanza) {
            return true;
        }
    };
    /**
     * Double-checked locking: the unlocked check skips the monitor once an instance exists. An
     * exception from the constructor is swallowed, leaving instance null, so this returns null and
     * the next call tries to construct again.
     */
    public static XmppConnectionManager getInstance() {

        if(instance == null) {
            try {
                //Thread safe Singleton
                synchronized(XmppConnectionManager.class) {
                    if(instance == null){
                        instance = new XmppConnectionManager();
                    }
                }
            }catch (Exception e){

            }
        }
        return instance;
    }
    /**
     * Lets callers test for an instance without triggering construction, which would also start a
     * connection attempt.
     */
    public static boolean isInstanceNull(){
        if(instance == null){
            return true;
        }
        else
            return false;
    }



    /**
     * The order here matters. The event is posted first, then stream management and a preferred
     * resumption time of 600 seconds (10 minutes) are set. Next come client state and the MUC
     * manager, then presence. After that, ping is set up and one ping runs. Last, queued uploads
     * are started.
     */
    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        postConnectionEvent("authenticated");

        if(this.connection.isSmResumptionPossible()){
            Log.e(TAG,"resumption possible=true");


        }
        this.connection.setUseStreamManagement(true);
        XMPPTCPConnection.setUseStreamManagementResumptionDefault(true);
        long maxTime= this.connection.getMaxSmResumptionTime();
        this.connection.setPreferredResumptionTime(600);
        activateClientState();
        app.chatstore.MucManager.getInstance(connection);   // the invitation listener, before the presence that lets invitations in
        sendInitialPresence();

        Log.e(TAG,"Authentication");

        setupPing();
        // run() executes the task synchronously on this callback thread; it is not scheduled on a
        // Timer, so it can block up to the reply timeout.
        pingTask.run();
        boolean isPongAutomaticallyEnabled = ServerPingWithAlarmManager.getInstanceFor(getConnection()).isEnabled();
        // Queued outgoing messages are handed to the upload service only after the session is
        // authenticated.
        MessageQueueService.startUpload(HeyPickupApplication.getInstance());


    }

    /**
     * Sends content with a fixed "calcan" prefix as a chat message, reusing the caller's stanza
     * id, to the bare form of the address, on the caller's thread. It returns false on an
     * unparsable JID, no connection, interruption or a NullPointerException. For example,
     * asEntityBareJidIfPossible yields null for an address with no local part.
     */
    public boolean sendCallAnswer(String to, String content, String stanzaId) {
        Message reply=null;
        ChatManager chatManager=null;
        try {

            reply = new Message(JidCreate.from(to),"calcan"+content); //create new messagefrom jid to jabberid
            reply.setType(Message.Type.chat);
            reply.setStanzaId(stanzaId);
            chatManager = ChatManager.getInstanceFor(connection);
            chatManager.chatWith(JidCreate.from(to).asEntityBareJidIfPossible()).send(reply);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            Log.e(TAG, "message creation not successful");
            return false;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }catch (NullPointerException e){
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the connection exists, is connected and is authenticated. Everything
     * before the test is logging.
     */
    public boolean checkConnection(){
        Log.e(TAG, "xmpp connection:" + connection);
        Log.e(TAG, "isconnected=" + connection.isConnected());
        Log.e(TAG, "isAuthenticated:" + connection.isAuthenticated());
        Log.e(TAG,"Service Running"+XmppSessionService.isRunning());
        if(lastEvent != null)
            Log.e(TAG, "Current Connection Status:" + lastEvent.status);
        if(connection == null || !connection.isConnected() || !connection.isAuthenticated()){
            return false;
        }
        else
            return true;
    }

    /**
     * Called once the TCP stream is up, before authentication; a sticky "connected" event is
     * posted.
     */
    @Override
    public void connected(XMPPConnection connection) {
        postConnectionEvent("connected");
        Log.e(TAG,"connection is established");
    }

    @Override
    public void connectionClosed() {
        postConnectionEvent("disconnected");

        Log.e(TAG,"Connection Closed");
    }

    /**
     * Only posts "concloseerror"; any retries come from the reconnection manager set up in the
     * constructor.
     */
    @Override
    public void connectionClosedOnError(Exception e) {
        postConnectionEvent("concloseerror");

    }

    /**
     * Same send path as sendCallAnswer but with the "calice" prefix and a success log. A
     * NullPointerException is not caught here and reaches the caller.
     */
    public boolean sendIceCandidate(String to, final String content, String stanzaId){
        Message reply = null;
        ChatManager chatManager = null;
        try {
            reply = new Message(JidCreate.from(to),"calice"+content); //create new messagefrom jid to jabberid
            reply.setType(Message.Type.chat);
            reply.setStanzaId(stanzaId);
            chatManager = ChatManager.getInstanceFor(connection);
            chatManager.chatWith(JidCreate.from(to).asEntityBareJidIfPossible()).send(reply); //send message to the jabberid(creating new chat every time .!)

            Log.e(TAG, "Ice message Send Suceesfully");
        } catch (XmppStringprepException | SmackException.NotConnectedException | InterruptedException e) {
            return false;
        }
        return true;
    }

    /**
     * The event is posted sticky, so a subscriber that registers later still receives the latest
     * state. Values used in this class are "connected", "authenticated", "disconnected",
     * "concloseerror", "reconnecting" and "reconcloseerror", and the same string is saved in
     * preferences.
     */
    public void postConnectionEvent(String eventType){
        lastEvent = new ConnectionEvent(eventType);
        EventBus.getDefault().postSticky(lastEvent);
        AppPreferences.getInstance().setConnectionState(eventType);
    }

    /**
     * Sets Smack's automatic ping interval to 230 seconds. It then asks the server synchronously
     * whether it supports ping, only to log the answer, and finally registers this class for
     * ping-failure callbacks. Every exception from the support query is printed and setup
     * continues.
     */
    public void setupPing(){
        pingManager = PingManager.getInstanceFor(connection);
        pingManager.setDefaultPingInterval(230);
        try {
                    Boolean boolPing = pingManager.isPingSupported(JidCreate.domainBareFrom(DOMAIN));
            Log.e(TAG, "ping supported :" + boolPing);
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        pingManager.registerPingFailedListener(this);
    }

    /**
     * The presence is sent only if the session is authenticated when this is called. It runs on
     * its own thread, and a stored mode that Presence.Mode.fromString cannot parse ends in the
     * catch, so no presence is sent.
     */
    public void sendInitialPresence(){
        if(connection.isAuthenticated()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        sendPresence(Presence.Mode.fromString(AppPreferences.getInstance().getPresenceMode()));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Failures are only logged here.
     */
    @Override
    public void pingFailed() {
        Log.e(TAG,"PingFailed");
    }
    /**
     * i is the number of seconds until the next reconnection attempt; the "reconnecting" event
     * carries no delay value.
     */
    @Override
    public void reconnectingIn(int i) {
        postConnectionEvent("reconnecting");
        Log.e(TAG,"Reconnecting"+i);
    }

    @Override
    public void reconnectionFailed(Exception e) {
        postConnectionEvent("reconcloseerror");
        Log.e(TAG,"ReconnectionFailed");

    }


    /**
     * Run directly from authenticated rather than on a Timer. pingMyServer returns false when the
     * server does not answer within the reply timeout, and connection or interrupt exceptions are
     * logged as failures.
     */
    TimerTask pingTask = new TimerTask() {
        @Override
        public void run() {
            try {
                boolean pingSuccessful = pingManager.pingMyServer();
                if (pingSuccessful) {
                    Log.e(TAG, "Ping successful");
                } else {
                    Log.e(TAG, "Ping NOT successful");
                }
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                Log.e(TAG, "Ping Failed");

            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, "Ping Failed");

            }
        }

    };

    /**
     * The log line that prints checkConnection already calls getInstance, which creates an
     * instance if none exists; by the test below, isInstanceNull is true only if that construction
     * threw. The callId becomes the stanza id, and true means only that the send thread was
     * started.
     */
    public boolean sendSignalingMessage(String to, String content, long callId) {
        Log.e(TAG, "send signaling message");
        Log.e(TAG, "XmppConnectionSession=" + XmppConnectionManager.isInstanceNull());
        Log.e(TAG, "Connection=" + XmppConnectionManager.getInstance().checkConnection());
        if(!XmppConnectionManager.isInstanceNull() && XmppConnectionManager.getInstance().checkConnection()) {
            XmppConnectionManager.getInstance().sendCallControl(to, content, String.valueOf(callId));
            return true;
        }
        else
            return false;

    }

   /**
    * firebase is the push target and presence is a display string from toDisplayPresence. When the
    * target is null or the text "null", nothing happens. A contact shown as anything other than
    * "unavailable" gets one delayed check 1000 ms later; an unavailable contact gets a push right
    * away.
    */
   public void notifyWithRetry(final String stanzaid, final String presence, final String firebase){
       retryCount = 0;   // counted per message: the pushes for one message, not for the whole run
       if(firebase != null && !firebase.equalsIgnoreCase("null")) {
           if (presence != null && !presence.equalsIgnoreCase("unavailable")) {
               final Timer my_timer = new Timer();
               my_timer.schedule(new TimerTask() {
                   @Override
                   public void run() {
                       try {
                           String status = getDeliveryStatus(stanzaid);
                           // Example: the row for stanzaid still holds a status other than
                           // received after one second, and the count is 0. One push is sent and
                           // the count becomes 1. No matching row gives a null status and no push.
                           if (status != null && !status.equalsIgnoreCase(MessageStatus.receivedStatus) && retryCount < 2) {
                               sendFirebasePush(firebase);
                               retryCount++;
                           }
                       } catch (NullPointerException e) {
                           e.printStackTrace();
                       }
                   }
               }, 1000);
           } else {
               // The count was just reset to 0 above, so this push is always sent.
               if (retryCount < 2) {
                   sendFirebasePush(firebase);
                   retryCount++;
               }
           }
       }
   }
    /**
     * Connect and login are tried separately, so a connection that is already connected still
     * attempts login. Both steps are synchronous network calls and must run off the main thread,
     * and every failure is only printed.
     */
    public void connectAndLogin(){
        try {
            if(connection != null)
            connection.connect();
        } catch (SmackException.AlreadyConnectedException e) {
            Log.w(TAG, "Client Already Connected");
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(connection != null)
            connection.login();
        } catch (SmackException.AlreadyLoggedInException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SmackException e) {
            e.printStackTrace();
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fire-and-forget: the content is sent unchanged with the caller's stanza id on a new thread.
     * An unparsable address stops before sending, and send failures are only logged.
     */
    public void sendCallControl(final String to, final String content, final String stanzaId) {
        Log.e(TAG, "send call Control message Message");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message reply=null;
                ChatManager chatManager=null;
                try {
                    reply = new Message(JidCreate.from(to),content); //create new messagefrom jid to jabberid
                    reply.setType(Message.Type.chat);

                } catch (XmppStringprepException e) {
                    e.printStackTrace();
                    Log.e(TAG, "message creation not successful");
                    return;
                }
                try {
                    reply.setStanzaId(stanzaId);
                    chatManager = ChatManager.getInstanceFor(connection);
                    chatManager.chatWith(JidCreate.from(to).asEntityBareJidIfPossible()).send(reply); //send message to the jabberid(creating new chat every time .!)
                } catch (InterruptedException | XmppStringprepException | SmackException.NotConnectedException e) {
                    Log.e(TAG, "message sending not successful");
                    e.printStackTrace();
                } finally {
                    Log.e(TAG, "finally block");

                }
            }
        }).start();
    }

    /**
     * Same as sendCallAnswer but with the "calcof" prefix, run on the caller's thread; any of the
     * listed exceptions gives false.
     */
    public boolean sendCallOffer(final String to, final String content, String stanzaId) {
        Message reply=null;
        ChatManager chatManager=null;
        try {

            reply = new Message(JidCreate.from(to),"calcof"+content); //create new messagefrom jid to jabberid
            reply.setType(Message.Type.chat);
            reply.setStanzaId(stanzaId);
            chatManager = ChatManager.getInstanceFor(connection);
            chatManager.chatWith(JidCreate.from(to).asEntityBareJidIfPossible()).send(reply); //send message to the jabberid(creating new chat every time .!)
        } catch (XmppStringprepException | SmackException.NotConnectedException | InterruptedException | NullPointerException e) {
            return false;
        }
        return true;
    }

    /**
     * With a network present, the push check is started on its own thread before the send. The
     * method returns sendChatMessage's result, and any exception, including a null instance from
     * getInstance, gives false.
     */
    public static boolean deliverMessage(final String jabberId, final Message message){
        if(AppUtils.isNetworkConnected()) {
            scheduleFirebasePush(message,jabberId);
        }

        try {
            return XmppConnectionManager.getInstance().sendChatMessage(jabberId,message);
        }
        catch (Exception e){
            return false;
        }
    }
    /**
     * Looks up the roster row for jabberId through the content provider. It returns [back_color,
     * display presence], or an empty list when no row matches.
     */
    public List<String> getPresenceState(String jabberId) {
        List<String> presence = new ArrayList<>();
        Cursor cursor = null;
        ContentResolver contentResolver = HeyPickupApplication.getInstance().getContentResolver();
        cursor = contentResolver.query(MyContentProviders.rosterUri, RosterContact.COLUMNS, "jabber_id= ?",
                new String[]{String.valueOf(jabberId)}, null);
        if (cursor != null && cursor.moveToFirst()) {
            String color = cursor.getString(cursor.getColumnIndex("back_color"));
            String state = cursor.getString(cursor.getColumnIndex("presence_state"));
            state = toDisplayPresence(state);
            presence.add(color);
            presence.add(state);
        }
        cursor.close();
        return presence;
    }

    /**
     * The listener runs on Smack's thread, so each database update is moved to a new thread.
     * deliveryReceiptId is the id of the message being acknowledged and is matched against the
     * conversation column delivery_s_id. Non-message stanzas and messages with a body are ignored.
     */
    public void registerDeliveryReceipts() {
        Log.e(TAG, "registering Delivery Reciept");
        DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(connection);

        dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
            @Override
            public void onReceiptReceived(Jid fromJid, Jid toJid, final String deliveryReceiptId, Stanza stanza) {
                String id = stanza.getStanzaId();
                Log.e(TAG, "onReceiptReceived: from: " + fromJid + " to: "
                        + toJid + " deliveryReceiptId: " + deliveryReceiptId + " stanza: " + stanza);
                // changing the delivery status in the db
                if (!(stanza instanceof Message)) {
                    return;
                }

                Message message = (Message) stanza;
                // Every sender of the app adds a receipt with its own id to what it sends: only a
                // body-less receipt answers one of this user's messages.
                if (message.getBody() != null) {
                    return;
                }
                // A receipt of type error marks the original message with the error status; any
                // other type marks it received.
                if (message.getType() == Message.Type.error) {
                    Log.e(TAG,"error receipt");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                ContentValues values = new ContentValues();
                                values.put("delivery_status", MessageStatus.errorStatus);
                                ContentResolver contentResolver = HeyPickupApplication.getInstance().getContentResolver();
                                int result = contentResolver.update(MyContentProviders.conversationUri, values,
                                        "delivery_s_id=?", new String[]{deliveryReceiptId});

                                Log.e(TAG, " response of Deliver receipt in Datbase =" + result);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    // Message reached the destination, update message  status in the db
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                ContentValues values = new ContentValues();
                                values.put("delivery_status", MessageStatus.receivedStatus);
                                ContentResolver contentResolver = HeyPickupApplication.getInstance().getContentResolver();
                                int result = contentResolver.update(MyContentProviders.conversationUri, values,
                                        "delivery_s_id=?", new String[]{deliveryReceiptId});

                                Log.e(TAG, " response of Deliver receipt in Datbase =" + result);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
    }


    /**
     * Returns delivery_status from the first conversation row whose delivery_s_id matches, or null
     * when the cursor is null or empty. notifyWithRetry uses this to decide whether a push is
     * still needed.
     */
    public String getDeliveryStatus(String deliveryId){
        Cursor cursor = null;
        ContentResolver contentResolver = HeyPickupApplication.getInstance().getContentResolver();
        cursor = contentResolver.query(MyContentProviders.conversationUri, ConversationTable.COLUMNS,
                "delivery_s_id= ?", new String[]{String.valueOf(deliveryId)}, null);
        if (cursor != null && cursor.moveToFirst()) {
            String deliverystatus = cursor.getString(cursor.getColumnIndex("delivery_status"));
            return deliverystatus;
        } else {
            return null;
        }


    }


    /**
     * Does nothing when the session is not authenticated at call time. Otherwise each call stamps
     * a new call id from the current time in milliseconds into the shared CallStateHolder before
     * sending. The message is addressed through IdFormatter.toBareJid, while the chat is opened
     * for JidCreate.from(to).
     */
    public void sendCallMessage(final String to, final String content) {
        Log.e(TAG, "send call Message");
        Log.e(TAG,"JID::::"+to);
        Log.e(TAG,"content:::"+content);
        if (connection.isAuthenticated()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message reply=null;
                    ChatManager chatManager=null;
                    try {
                        reply = new Message(IdFormatter.toBareJid(to),content); //create new messagefrom jid to jabberid
                        reply.setType(Message.Type.chat);
                        // The receiver reads a call body's stanza id as the numeric call id.
                        CallStateHolder.getInstance().callId = String.valueOf(System.currentTimeMillis());
                        reply.setStanzaId(CallStateHolder.getInstance().callId);
                        chatManager = ChatManager.getInstanceFor(connection);
                        chatManager.chatWith(JidCreate.from(to).asEntityBareJidIfPossible()).send(reply); //send message to the jabberid(creating new chat every time .!)
                    } catch (InterruptedException | XmppStringprepException | SmackException.NotConnectedException e) {
                        Log.e(TAG, "message sending not successful");
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }


    /**
     * Returns the single shared connection; callers act on the same object this class sends
     * through.
     */
    public AbstractXMPPConnection getConnection(){
        return connection;
    }


    /**
     * Synchronized on the instance, so concurrent pushes from timer and sender threads are built
     * one at a time. A null, empty or "null" target is skipped. The payload has the form {"to":
     * target, "data": {"title", "message"}} and is handed to sendFcmRequest.
     */
    public synchronized void sendFirebasePush(String firebaseId){
        if(firebaseId != null && !firebaseId.isEmpty() && !firebaseId.equalsIgnoreCase("null")) {
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            try {
                data.put("title", "Firebase");
                data.put("message", "Firebase Message Is Here");
                json.put("to", firebaseId);
                json.put("data", data);
                sendFcmRequest(json);

            } catch (JSONException e) {
                Log.e(IdFormatter.TAG, "Firebase Jason Exception " + e.getMessage());
            }
        }

    }

    /**
     * Returns the message's own stanza id, or a new random UUID when it has none. The message
     * itself is left unchanged.
     */
    private String getOrCreateStanzaId(Message message) {
        if(TextUtils.isEmpty(message.getStanzaId())) {
            return UUID.randomUUID().toString();
        } else {
            return message.getStanzaId();
        }
    }


    /**
     * Returns false when not authenticated or when sending fails. The cast of
     * IdFormatter.toBareJid's result to EntityBareJid can throw ClassCastException, which is not
     * caught here; deliverMessage's catch turns it into false. The outer catch covers a null
     * connection.
     */
    public Boolean sendChatMessage(final String to, final Message message){

        try {
            if (connection.isAuthenticated()) {
                try {
                    ChatManager chatManager = ChatManager.getInstanceFor(connection);
                    chatManager.chatWith((EntityBareJid) IdFormatter.toBareJid(to)).send(message); //send message to the jabberid(creating new chat every time .!)
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    return false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                } catch (NullPointerException e){
                    return false;
                }
                return true;
            } else
                return false;
        }
        catch (NullPointerException e){
            return false;
        }
    }


    /**
     * Runs on a new thread. A list of size 2 means the roster row exists. Index 0, the back_color
     * value, is passed as notifyWithRetry's push target, and index 1, the display presence, as its
     * presence.
     */
    public static void scheduleFirebasePush(final Message message, final String jabberId) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    if(!message.hasExtension("urn:xmpp:read")) { // dont send firebase if message is read receipt
                        List<String> presence = XmppConnectionManager.getInstance().getPresenceState(jabberId);

                        if (presence.size() > 1) {
                            XmppConnectionManager.getInstance().notifyWithRetry(message.getStanzaId(), presence.get(1), presence.get(0));//check if the message was dleivered or not
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    Log.e(IdFormatter.TAG, "FCM message Exception");
                }

            }
        }).start();


    }
    /**
     * Maps server mode strings to display text. For example, "dnd" gives "Busy", and "xa", "chat"
     * or any unknown value falls to the default "unavailable", which notifyWithRetry treats as
     * offline.
     */
    public String toDisplayPresence(String serverPresence){
        String presence;

        // A contact never seen online has no presence yet (null), which counts as unavailable.
        switch (String.valueOf(serverPresence)) {
            case "available":
                presence = "Availble";
                break;
            case "away":
                presence = "Away";
                break;
            case "dnd":
                presence = "Busy";
                break;
            default:
                presence = "unavailable";
                break;

        }

        return presence;
    }

    /**
     * Sends an available presence with an empty status, priority 1 and the given mode. Connection
     * or interrupt failures are only printed.
     */
    public void sendPresence(Presence.Mode mode ){
        int Priority=1;
        String Status="";
        Presence presence=new Presence(Presence.Type.available,Status,Priority, mode);
        try {
            getConnection().sendStanza(presence);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Tells the server through client state indication that the client is active. Any failure is
     * printed and ignored.
     */
    public void activateClientState(){
        try {
            ClientStateIndicationManager.active(XmppConnectionManager.getInstance().getConnection());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * From Android O on, a background start must use startForegroundService, and the service then
     * has to call startForeground within the platform's time limit; older versions use
     * startService.
     */
    public static void startXmppService(Context context){

        Intent xmppService= new Intent(context, XmppSessionService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(xmppService);
        } else {
            context.startService(xmppService);
        }

    }
    /**
     * Queues an asynchronous POST of the JSON to the FCM HTTP send endpoint on the app's Volley
     * queue. getHeaders adds the server key authorization and the JSON content type. Responses and
     * errors are only logged.
     */
    private void sendFcmRequest(JSONObject json){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://fcm.googleapis.com/fcm/send", json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(IdFormatter.TAG, "onResponse: "+response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(IdFormatter.TAG, "onErrorResponse: Didn't work");
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Authorization","key=YOUR_FCM_SERVER_KEY");
                params.put("Content-Type","application/json");
                return params;
            }
        };
        VolleyQueue.getInstance(HeyPickupApplication.getInstance()).add(jsonObjectRequest);

    }

}
