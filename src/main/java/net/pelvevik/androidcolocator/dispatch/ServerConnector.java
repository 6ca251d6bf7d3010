package net.pelvevik.androidcolocator.dispatch;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.neovisionaries.ws.client.HostnameUnverifiedException;
import com.neovisionaries.ws.client.OpeningHandshakeException;
import com.neovisionaries.ws.client.StatusLine;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.core.ColocatorAction;
import net.pelvevik.androidcolocator.core.DebugLog;
import net.pelvevik.androidcolocator.core.LogLevel;
import net.pelvevik.androidcolocator.core.LogTag;
import net.pelvevik.androidcolocator.core.MessageCode;
import net.pelvevik.androidcolocator.core.NetworkTime;
import net.pelvevik.androidcolocator.core.SourceType;
import net.pelvevik.androidcolocator.messaging.AliasMessage;
import net.pelvevik.androidcolocator.messaging.Battery;
import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.Capability;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.IBeacon;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.messaging.ServerMessage;
import net.pelvevik.androidcolocator.messaging.WifiMessage;
import net.pelvevik.androidcolocator.scanner.HandlerOwner;
import net.pelvevik.androidcolocator.beacon.BeaconAdvertiser;
import net.pelvevik.androidcolocator.location.LocationTracker;
import net.pelvevik.androidcolocator.ranging.BluetoothObserver;
import net.pelvevik.androidcolocator.wifi.WifiScanner;
import net.pelvevik.androidcolocator.service.ColocatorServiceHelper;

import org.altbeacon.beacon.BeaconTransmitter;

/**
 * Coordinates socket connectivity with the outside world.
 * <p>
 * Client Colocator Messages are assembled at fixed time intervals.
 */
public final class ServerConnector extends HandlerThread {

  @SuppressWarnings("SpellCheckingInspection")
  private static final String URL_PLANNED_EXCLUDE = "\"<>#%{}|^~[] `";

  /**
   * Null until the first capability report, so the first send always includes a Capability.
   */
  private Boolean bleSupported;
  private Boolean canAdvertise;
  private Boolean bluetoothOn;
  private Boolean locationPermitted;
  private Boolean gpsOn;
  private Boolean foregroundOn;

  private boolean deviceIdle = false;
  private int messagesSent = 0;
  public boolean connected = false;

  private final Intent statsIntent =
      new Intent(ColocatorAction.BROADCAST_ACTION_STATS.toString());

  public WebSocket socket;

  /**
   * Flush interval in milliseconds: 120 * 1000 = 120000 ms, two minutes. Zero means each message
   * is sent as soon as it is queued and no periodic flush runs.
   */
  private Long radioSilence = 120 * 1000L;
  public final Map<String, String> aliases = new HashMap<>();

  public UUID deviceId;

  private final Context context;
  public LocationTracker locationTracker;
  public BeaconAdvertiser beaconAdvertiser;
  public BluetoothObserver bluetoothObserver;
  public WifiScanner wifiScanner;
  public ReconnectHandler reconnector;
  final PowerManager powerManager;
  private Uri serverUri;
  public Handler handler;
  private MessageQueue messageQueue;
  /**
   * Queue keys included in sends that have not yet been acknowledged. Entries leave messageQueue
   * only when a frame arrives; a send error clears the keys and the entries stay queued. Frames
   * arrive on the socket's thread while flushes run on others, so the list is synchronized.
   */
  private List<Integer> pendingKeys = Collections.synchronizedList(new ArrayList<Integer>());
  final Set<HandlerOwner> listeners = new HashSet<>();
  private int batteryLevel = -1;
  private ColocatorServiceHelper foregroundHelper;
  private Wire serializer;
  /** The Doze receiver, registered in onLooperPrepared, so that the service can unregister it. */
  public BroadcastReceiver idleReceiver;


  public ServerConnector(Context context, Service parent) {
    super("Server_Connector");
    this.context = context;
    powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    foregroundHelper = new ColocatorServiceHelper(parent, context, getNotificationText(),
        getNotificationIcon(), getNotificationChannelId());
  }

  /**
   * URL Encodes a string.
   *
   * @param unescaped The string to encode
   * @return The encoded string without the excluded characters, or an empty string on failure
   */
  private static String urlEncode(String unescaped) {
    // Apostrophes and every character in URL_PLANNED_EXCLUDE are removed before encoding, not
    // escaped. For example, "a{b}/c" becomes "ab%2Fc". The result is empty if UTF-8 encoding
    // fails.
    unescaped = unescaped.replace("'", "");
    String escaped = "";
    try {
      for(char excludedChar : URL_PLANNED_EXCLUDE.toCharArray()) {
        unescaped = unescaped.replace(String.valueOf(excludedChar), "");
      }
      escaped = URLEncoder.encode(unescaped, "UTF-8");
    } catch (UnsupportedEncodingException ignored) {
      DebugLog.error(LogLevel.ERROR, LogTag.CONN_TAG);
    }
    return escaped;
  }

  /**
   * Builds a websocket URI.
   * <p>
   * Constructs a URI complete with query parameters identifying the device, such
   * as Android version, operating system, device model and connection status.
   * A device id is added when one is known.
   *
   * @param serverUri original server URI
   * @param deviceId  device id to add to the query, may be null
   * @return the secure websocket URI
   * @throws URISyntaxException if the URI can't be built
   */
  private URI buildSocketUri(final Uri serverUri, final UUID deviceId)
      throws URISyntaxException {
    // Spaces become hyphens here because urlEncode would otherwise drop them: "Pixel 3" is sent as
    // "Pixel-3", not "Pixel3".
    final String model = Build.MODEL.replace(" ", "-");
    final String androidOS = "android";
    final String version = Integer.toString(Build.VERSION.SDK_INT);
    final String androidId = Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID);

    String query = "model=" + urlEncode(model)
        + "&os=" + urlEncode(androidOS)
        + "&version=" + urlEncode(version)
        + "&androidid=" + urlEncode(androidId);
    // The id is appended without urlEncode; a UUID string contains only hex digits and hyphens.
    query += deviceId != null ? "&id=" + deviceId : "";

    final ConnectivityManager manager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo info = manager.getActiveNetworkInfo();
    query += info != null ? "&networkType=" + urlEncode(info.getTypeName()) : "";
    query += "&libVersion=" + urlEncode("2.0.8");
    // The scheme is always wss, whatever the stored URI uses. Only host, port and path are kept; a
    // port of -1 is left out of the result.
    return URI.create(new URI("wss", null, serverUri.getHost(), serverUri.getPort(),
        serverUri.getPath(), query, null).toString());
  }

  /**
   * Dispatches a message to all registered listeners.
   *
   * @param messageCode the message code
   * @param payload     the message content, may be null
   */
  private void dispatchToListeners(final int messageCode, final Message payload) {
    // Each listener gets its own obtained Message. Listeners whose handler, looper or thread is
    // gone are skipped, and the others still receive it.
    for (HandlerOwner listener : listeners) {
      final Handler targetHandler = listener.getHandler();
      final android.os.Message message =
          android.os.Message.obtain(listener.getHandler(), messageCode, payload);
      if (targetHandler == null || targetHandler.getLooper() == null
          || !targetHandler.getLooper().getThread().isAlive() || message == null) {

        DebugLog.log(LogLevel.ERROR, LogTag.CONN_TAG);
        continue;
      }
      targetHandler.sendMessage(message);
    }

  }

  /**
   * Every message arriving on handler is queued. Sending happens here only when radioSilence is
   * zero; otherwise the periodic flush sends it.
   */
  private void processMessage(final android.os.Message message) {
    if (messageQueue != null) {
      messageQueue.add(message);
    } else {
      DebugLog.log(LogLevel.ERROR, LogTag.CONN_TAG);
    }
    if (radioSilence == 0) {
      sendPendingMessages();
    }
  }

  /**
   * Acts on received settings.
   *
   * @param serverMessage representation of server commanded settings
   */
  private void applyServerSettings(final ServerMessage serverMessage) {
    if (serverMessage != null) {
      // Persist received settings
      SharedPreferences.Editor editor = context
          .getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), 0).edit();
      // The whole ServerMessage is stored Base64-encoded so onLooperPrepared can replay it on the
      // next start. A device id message is not, so the settings stored before it stay; the id
      // branch below stores the id on its own.
      if (serverMessage.globalSettings == null || serverMessage.globalSettings.id == null) {
        String encodedSettings = Base64.encodeToString(serverMessage.toByteArray(), 0);
        editor.putString(LogTag.STORED_SETTINGS.toString(), encodedSettings);
        editor.apply();
      }
      DebugLog.log(LogLevel.DEBUG, LogTag.CONN_TAG);

      if (serverMessage.globalSettings != null || serverMessage.androidSettings != null) {
        DebugLog.log(LogLevel.DEBUG, LogTag.CONN_TAG, serverMessage.toString());
      }

      // Unpack message
      if (serverMessage.globalSettings != null) {

        // A device id message: the first 16 bytes become the most and least significant halves of
        // the UUID, read big-endian. The early return means any other settings in the same message
        // are not applied.
        if (serverMessage.globalSettings.id != null) {
          // This is a device id message, store it
          byte[] idBytes = serverMessage.globalSettings.id.toByteArray();
          ByteBuffer byteBuffer = ByteBuffer.wrap(idBytes);
          UUID serverGeneratedId = new UUID(byteBuffer.getLong(),
              byteBuffer.getLong());

          DebugLog.log(LogLevel.DEBUG, LogTag.CONN_TAG, "Received device id " + serverGeneratedId);
          deviceId = serverGeneratedId;
          DebugLog.log(LogLevel.DEBUG, LogTag.CONN_TAG, "Device Id persisted: " + serverGeneratedId);
          editor = context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), 0).edit();
          editor.putString(LogTag.COLOCATOR_ID.toString(), serverGeneratedId.toString());
          editor.apply();
          return;
        }

        // A non-zero value restarts the timer with the new interval. Zero leaves any flush already
        // posted in place; when it runs, scheduleFlush sees zero and posts no further flush.
        if (serverMessage.globalSettings.radioSilence != null) {
          radioSilence = serverMessage.globalSettings.radioSilence;
          if(radioSilence != 0) {
            scheduleFlush();
          }
        }

      }
      // Android specific settings from server
      if (serverMessage.androidSettings != null) {

        // May have turned off geo, so mop up just in case
        if (serverMessage.androidSettings.geoSettings != null) {
          // A missing section sends a stop code, so a component whose settings were removed is
          // shut down.
          dispatchToListeners(MessageCode.GEO_SETTINGS_MESSAGE.value,
              serverMessage.androidSettings.geoSettings);
        } else {
          dispatchToListeners(MessageCode.STOP_GEO.value, null);
        }

        // May have turned off BT, so mop up just in case
        if (serverMessage.androidSettings.beaconSettings != null) {
          dispatchToListeners(MessageCode.BT_SETTINGS_MESSAGE.value,
              serverMessage.androidSettings.beaconSettings);
        } else {
          dispatchToListeners(MessageCode.STOP_BT.value, null);
        }

        // May have turned off wifi, so mop up just in case
        if (serverMessage.androidSettings.wifiSettings != null) {
          dispatchToListeners(MessageCode.WIFI_SETTINGS_MESSAGE.value,
              serverMessage.androidSettings.wifiSettings);
        } else {
          dispatchToListeners(MessageCode.STOP_WIFI.value, null);
        }

        // Update foreground status
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          // Foreground mode needs stored icon (flags), text (name) and channel id (status);
          // without them the foreground setting is ignored.
          if (foregroundHelper.flags == -1
              || foregroundHelper.name == null
              || foregroundHelper.status == null) {
            DebugLog.log(LogLevel.WARN, LogTag.SERVICE_MANAGER);
          } else {

            // Only take action if service hasn't already switched to the right mode
            if (foregroundHelper.isServiceRunning()
                != (serverMessage.androidSettings.foregroundService != null
                ? serverMessage.androidSettings.foregroundService : false)) {

              if (serverMessage.androidSettings.foregroundService != null
                  ? serverMessage.androidSettings.foregroundService : false) {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.
                    Builder(foregroundHelper.context, foregroundHelper.status)
                    .setSmallIcon(foregroundHelper.flags)
                    .setContentText(foregroundHelper.name)
                    .setOngoing(true)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE);
                // Notification id 1 is used for every start.
                foregroundHelper.service.startForeground(1, notificationBuilder.build());
              } else {
                foregroundHelper.service.stopForeground(true);
              }
            }
          }
        }
      }
    }
  }

  private void scheduleFlush() {
    // This removes only an earlier flush runnable, posted with this connector as its token, so at
    // most one flush loop is ever pending and readings waiting on handler stay.
    handler.removeCallbacksAndMessages(this);
    if (radioSilence != 0) {
      handler.postAtTime(new Runnable() {
        @Override
        public void run() {
          sendPendingMessages();
          // Reposting after each run gives a repeating timer; radioSilence is reread each time, so
          // a new value takes effect from the next cycle.
          scheduleFlush();
        }
      }, this, SystemClock.uptimeMillis() + radioSilence);
    }
  }

  private void sendPendingMessages() {
    if (ensureConnected()) {
      final List<LocationMessage> locationMessages = new ArrayList<>();
      final List<Bluetooth> bluetoothMessages = new ArrayList<>();
      final List<IBeacon> ibeaconMessages = new ArrayList<>();
      final List<WifiMessage> wifiMessages = new ArrayList<>();
      final List<AliasMessage> aliasMessages = new ArrayList<>();

      final Map<Integer, android.os.Message> allMessages = messageQueue.getAll();

      // With an empty queue nothing is sent, not even a changed battery level or capability.
      if(allMessages.isEmpty()){
        return;
      }

      for(Map.Entry<Integer, android.os.Message> entry : allMessages.entrySet()){
        try {
          final android.os.Message qMessage = entry.getValue();
          if (qMessage != null) {
            switch (SourceType.fromValue(qMessage.what)) {
              case LOCATION:
                locationMessages.add((LocationMessage) qMessage.obj);
                break;
              case BLUETOOTH:
                bluetoothMessages.add((Bluetooth) qMessage.obj);
                break;
              case IBEACON:
                ibeaconMessages.add((IBeacon) qMessage.obj);
                break;
              case WIFI:
                wifiMessages.add((WifiMessage) qMessage.obj);
                break;

              case ALIAS:
                aliasMessages.add((AliasMessage) qMessage.obj);
                break;
              case CLIENT:
                // A batch that was not sent: its readings are still queued, and the battery level
                // and capability that it held are reported again below.
                ClientMessage unsent = (ClientMessage) qMessage.obj;
                if (unsent.battery != null) {
                  batteryLevel = -1;
                }
                if (unsent.capability != null) {
                  bleSupported = null;
                }
                break;
            }
            // A key is recorded only for a non-null message. Keys accumulate across calls until a
            // frame or send error clears them.
            pendingKeys.add(entry.getKey());
          }
        } catch (IllegalArgumentException e) {
          // A message came back that didn't map to a SourceType, ignore and continue
          DebugLog.error(LogLevel.ERROR, LogTag.CONN_TAG);
        }
      }

      // All messages are split and ready to package up and send if present
      final ClientMessage.Builder messageBuilder = new ClientMessage.Builder();
      // sentTime is set only when data messages are present; the battery branch sets it as well.
      if (locationMessages.size()
          + bluetoothMessages.size()
          + ibeaconMessages.size()
          + wifiMessages.size()
          + aliasMessages.size() > 0) {
        messageBuilder.locationMessage(locationMessages)
            .bluetoothMessage(bluetoothMessages)
            .ibeaconMessage(ibeaconMessages)
            .wifiMessage(wifiMessages)
            .alias(aliasMessages)
            .sentTime(NetworkTime.now(context));
      }

      //Get battery level
      IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
      // Registering a null receiver returns the current sticky battery intent without registering
      // anything.
      Intent batteryStatus = context.registerReceiver(null, ifilter);
      if (batteryStatus != null) {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        // Battery is reported only on change. The initial -1 means the first real reading is
        // always sent, while a missing level (-1) never is.
        if (level != batteryLevel) {
          batteryLevel = level;
          Battery battery = new Battery.Builder().battery(batteryLevel).build();
          messageBuilder.battery(battery).sentTime(NetworkTime.now(context));
        }
      }

      //Get capability
      boolean hasLe = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
      // checkTransmissionSupported returns 0 when advertising is supported.
      boolean canAdveritse = (BeaconTransmitter.checkTransmissionSupported(context)) == 0;
      BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      boolean isOn = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
      // Counts as permitted only when both fine and coarse location are granted.
      boolean hasPermission = (ContextCompat.checkSelfPermission(context,
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                                && ContextCompat.checkSelfPermission(context,
                          Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
      boolean gpsIsOn = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
      // Reflects whether notification text, icon and channel id are stored, not whether the
      // service is currently in the foreground.
      boolean foregroundOn = getNotificationText() != null && getNotificationIcon() != -1 && getNotificationChannelId() != null;

      Capability capability = null;
      // A Capability is attached only when one of these values has changed since it was last sent.
      if (bleSupported == null ||
          bleSupported.booleanValue() != hasLe ||
          canAdvertise == null ||
          canAdvertise.booleanValue() != canAdveritse ||
          bluetoothOn == null ||
          bluetoothOn.booleanValue() != isOn ||
          locationPermitted == null ||
          locationPermitted.booleanValue() != hasPermission ||
          gpsOn == null ||
          gpsOn.booleanValue() != gpsIsOn ||
          this.foregroundOn == null ||
          this.foregroundOn.booleanValue() != foregroundOn) {
        bleSupported = hasLe;
        canAdvertise = canAdveritse;
        bluetoothOn = isOn;
        locationPermitted = hasPermission;
        gpsOn = gpsIsOn;
        this.foregroundOn = foregroundOn;
        capability = new Capability.Builder()
                                  .hasBle(bleSupported)
                                  .canAdvertise(canAdvertise)
                                  .isBTOn(bluetoothOn)
                                  .hasLocationPermission(locationPermitted)
                                  .isGPSOn(gpsOn)
                                  .foregroundService(this.foregroundOn)
                                  .build();
      }

      if (capability != null) {
        messageBuilder.capability(capability);
      }

      Message wiremessage = messageBuilder.build();

      if (ensureConnected() && wiremessage != null) {
        try {
          // Send pack of messages to server
          if (CoLocator.isDebugging()) {
            statsIntent.putExtra("messagesSent", ++messagesSent);
            context.sendBroadcast(statsIntent);
          }

          DebugLog.log(LogLevel.DEBUG, LogTag.CONN_TAG);
          socket.sendBinary(wiremessage.toByteArray());
        } catch (Exception e) {
          DebugLog.error(LogLevel.ERROR, LogTag.CONN_TAG);

          // save the packed up message for later dispatch
          messageQueue.add(android.os.Message.obtain(handler, SourceType.CLIENT.value, wiremessage));
        }
      } else if (wiremessage != null) {
        DebugLog.log(LogLevel.ERROR, LogTag.CONN_TAG);
        messageQueue.add(android.os.Message.obtain(handler, SourceType.CLIENT.value, wiremessage));
      }
    }
  }

  /**
   * Ensures the socket is connected or in the process of reconnecting.
   *
   * @return socket is connected
   */
  private boolean ensureConnected() {
    // On Doze changes, entering idle only marks the socket as disconnected, while leaving idle
    // reconnects straight away.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      boolean newDeviceIdle = powerManager.isDeviceIdleMode();
      if (deviceIdle != newDeviceIdle) {
        deviceIdle = newDeviceIdle;

        if (deviceIdle) {
          connected = false;
        } else {
          connect();
        }
      }
    }

    // Unexpectedly killed if not caught here
    if (socket == null) {
      DebugLog.log(LogLevel.ERROR, LogTag.CONN_TAG);
      connected = false;
      connect();
    } else if (!socket.isOpen()) {
      connected = false;
    }

    // A reconnect is scheduled only if the reconnector is not already active, so repeated checks
    // do not stack retries.
    if (!connected && !reconnector.active) {
      reconnector.scheduleReconnect();
    }

    return connected;
  }

  private String getNotificationText() {
    return context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), 0)
        .getString(LogTag.NOTIFICATION_TEXT.toString(), null);
  }

  private int getNotificationIcon() {
    return context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), 0)
        .getInt(LogTag.NOTIFICATION_ICON.toString(), -1);
  }

  private String getNotificationChannelId() {
    return context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), 0)
        .getString(LogTag.NOTIFICATION_CHANNEL_ID.toString(), null);
  }

  /**
   * Opens a connection to the server.
   * <p>
   * Regular reconnects by the <code>reconnector</code> enable resolution of transient network
   * problems.
   */
  final void connect() {
    boolean connectionMade = false;
    try {
      // Failing to update the security provider does not stop the connection attempt.
      try {
        ProviderInstaller.installIfNeeded(context);
      } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
        // Couldn't install the providers, but we are not using them directly, so continue
        DebugLog.log(LogLevel.ERROR, LogTag.CONN_TAG);
      }

      DebugLog.log(LogLevel.DEBUG, LogTag.CONN_TAG, "Connecting to " + buildSocketUri(serverUri, deviceId));
      URI url = buildSocketUri(serverUri, deviceId);

      // We may encounter errors due to old implementations of crypto, so ensure that
      // we are using the latest
      SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
      sslContext.init(null, null, null);

      WebSocketFactory factory = new WebSocketFactory();
      factory.setSSLContext(sslContext);
      factory.setVerifyHostname(true);

      // A socket that is replaced, such as one still open on leaving Doze, is closed without its
      // listener once the new one has been tried: this may run on that socket's own thread.
      final WebSocket replaced = socket;
      socket = factory.createSocket(url);
      socket.addListener(new SocketListener());
      try {
        // This call blocks until the handshake finishes or fails, so the reconnector is reset only
        // after a real connection.
        socket.connect();
        // if no errors have been thrown, the socket has connected successfully so reset the
        // reconnector
        reconnector.cancel();
        reconnector.retryDelay = 1000;
        reconnector.pendingRetry = null;
        reconnector.retrying = false;
        connectionMade = true;
      } catch (OpeningHandshakeException e) {
        // Status line and headers as sent by the server are available.
        StatusLine sl = e.getStatusLine();
        DebugLog.error(LogLevel.ERROR, LogTag.CONN_TAG, "HTTP Version: " + sl.getHttpVersion() + " Status Code: " + sl.getStatusCode() + " Reason Phrase: " + sl.getReasonPhrase());
      } catch (HostnameUnverifiedException e) {
        DebugLog.error(LogLevel.ERROR, LogTag.CONN_TAG);
      } catch (WebSocketException e) {
        // An error occurred while the underlying socket was being created.
        DebugLog.error(LogLevel.ERROR, LogTag.CONN_TAG);
      }
      if (replaced != null) {
        replaced.clearListeners();
        replaced.disconnect();
      }
      // Only handshake, hostname and websocket failures reach this retry. URI, TLS setup and IO
      // errors are logged and schedule no reconnect.
      if (!connectionMade) {
        reconnector.scheduleReconnect();
      }
    } catch (URISyntaxException e) {
      DebugLog.error(LogLevel.ERROR, LogTag.CONN_TAG);
    } catch (NoSuchAlgorithmException | KeyManagementException e) {
      DebugLog.error(LogLevel.ERROR, LogTag.CONN_TAG);
    } catch (IOException e) {
      DebugLog.error(LogLevel.ERROR, LogTag.CONN_TAG);
    }
  }

  /**
   * Dispatch the aliases! This is a user provided key -> value pair.
   *
   * @param aliases a user provided map of alias pairs.
   */
  public final void sendAliases(Map<String, String> aliases) {
    // Entries with a null key or value are skipped. Each alias is queued as its own message.
    for (Map.Entry<String, String> entry : aliases.entrySet()) {
      if (entry.getKey() == null || entry.getValue() == null) {
        continue;
      }
      AliasMessage alias = new AliasMessage.Builder()
                                .key(entry.getKey())
                                .value(entry.getValue())
                                .build();
      // This runs on the caller's thread rather than being posted to handler. Before
      // onLooperPrepared the queue is null, so the alias is logged and dropped.
      processMessage(android.os.Message.obtain(handler, SourceType.ALIAS.value, alias));
    }
  }

  /**
   * Registers a listener to receive settings and connection status messages.
   *
   * @param listener the listener to add
   */
  public final void addListener(final HandlerOwner listener) {
    listeners.add(listener);
  }

  @Override
  protected final void onLooperPrepared() {
    DebugLog.log(LogLevel.DEBUG, LogTag.CONN_TAG);

    locationTracker = new LocationTracker(context, this);
    beaconAdvertiser = new BeaconAdvertiser(context, this);
    bluetoothObserver = new BluetoothObserver(context, this);
    wifiScanner = new WifiScanner(context, this);
    Thread wifiThread = new Thread(wifiScanner);
    wifiThread.setName("Colocator_WIFI");
    wifiThread.start();

    handler = new Handler(getLooper()) {
      @Override
      public void handleMessage(android.os.Message message) {
        processMessage(message);
      }
    };

    // Restore last applied settings
    final SharedPreferences sharedPreferences =
        context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), 0);
    final String storedConnectedDeviceId = sharedPreferences
        .getString(LogTag.COLOCATOR_ID.toString(), "");
    final String storedSettings = sharedPreferences
        .getString(LogTag.STORED_SETTINGS.toString(), null);

    // Attempt to restore last known settings
    serializer = new Wire();
    // Replay has to follow the handler's creation, because a stored radioSilence calls
    // scheduleFlush, which posts to handler.
    if (storedSettings != null) {
      try {
        byte[] restoredBytes = Base64.decode(storedSettings, 0);
        applyServerSettings(serializer.parseFrom(restoredBytes, ServerMessage.class));
      } catch (Exception e) {
        DebugLog.error(LogLevel.ERROR, LogTag.CONN_TAG);
      }
    }

    // DeviceIdle mode manager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
      idleReceiver = new DeviceIdleReceiver(this);
      context.registerReceiver(idleReceiver, intentFilter);
    }

    // An empty stored id leaves deviceId null, so the socket URI has no id parameter. A stored
    // value that is not a valid UUID makes fromString throw.
    deviceId = storedConnectedDeviceId.isEmpty() ? null : UUID.fromString(storedConnectedDeviceId);
    DebugLog.log(LogLevel.DEBUG, LogTag.CONN_TAG, "Connecting using existing device id " + deviceId);
    // A missing stored URI parses to an empty Uri with no host.
    serverUri = Uri.parse(sharedPreferences.getString(LogTag.URI.toString(), ""));
    // The queue and reconnector must exist before connect, because onConnected flushes the queue
    // and connect resets or schedules the reconnector.
    messageQueue = new MessageQueue(context, handler);
    reconnector = new ReconnectHandler(this, context);
    connect();
  }


  private final class SocketListener extends WebSocketAdapter {

    @Override
    public void onBinaryMessage(WebSocket websocket, byte[] binary) {
      try {
        // A payload that fails to parse is logged, and the socket stays open.
        ServerMessage message = serializer.parseFrom(binary, ServerMessage.class);
        applyServerSettings(message);
      } catch (IOException e) {
        DebugLog.error(LogLevel.ERROR, LogTag.SOCKET_TAG);
      }
    }

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
      DebugLog.log(LogLevel.DEBUG, LogTag.CONN_TAG);

      if (CoLocator.isDebugging()) {
        DebugLog.log(LogLevel.DEBUG, LogTag.SOCKET_TAG);
        statsIntent.putExtra("connected", true ? "true" : "false");
        context.sendBroadcast(statsIntent);
      }

      // ONLINE is dispatched only on the change from disconnected to connected.
      if (!connected) {
        dispatchToListeners(MessageCode.ONLINE_MESSAGE.value, null);
      }

      connected = true;
      // Queued data is flushed first; the periodic timer then starts from this point.
      sendPendingMessages();
      scheduleFlush();

      // Stored aliases are re-sent on every connection.
      if (!aliases.isEmpty()) {
        sendAliases(aliases);
      }
    }


    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame,
                               WebSocketFrame clientCloseFrame, boolean closedByServer) {
      DebugLog.log(LogLevel.WARN, LogTag.SOCKET_TAG);

      if (CoLocator.isDebugging()) {
        statsIntent.putExtra("connected", false ? "true" : "false");
        context.sendBroadcast(statsIntent);
      }

      // OFFLINE is dispatched only if the socket had been marked connected.
      if (connected) {
        dispatchToListeners(MessageCode.OFFLINE_MESSAGE.value, null);
      }

      connected = false;
      reconnector.scheduleReconnect();
    }

    @Override
    public void onError(WebSocket websocket, WebSocketException cause) {
      DebugLog.error(LogLevel.ERROR, LogTag.SOCKET_TAG);
    }

    @Override
    public void onFrame(WebSocket websocket, WebSocketFrame frame) {
      DebugLog.log(LogLevel.DEBUG, LogTag.SOCKET_TAG);
      // Remove the pending messages from the stored queue
      synchronized (pendingKeys) {
        messageQueue.remove(pendingKeys);
        pendingKeys.clear();
      }
      sendPendingMessages();  // Check if more messages were waiting
    }

    @Override
    public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) {
      DebugLog.error(LogLevel.WARN, LogTag.SOCKET_TAG);
      // Clearing the keys without removing them from the queue leaves those entries stored, so the
      // next sendPendingMessages picks them up again.
      pendingKeys.clear();
      sendPendingMessages();  // Check if more messages were waiting
    }
  }
}
