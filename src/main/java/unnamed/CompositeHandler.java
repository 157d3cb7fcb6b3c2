/*
 * Bundles several unrelated callback roles behind one class; each shared instance holds a fixed
 * integer kind, which picks the behavior wherever a method depends on it. It converts a
 * preferences map to and from a protocol-buffer message, and it looks up message metadata and
 * unknown protobuf fields. It builds executor and registrar components. It turns an incoming push
 * message's Bundle into a size-prefixed binary record that is appended to app-private storage
 * under a file lock. It also encrypts and decrypts byte arrays with AES-CBC through one lazily
 * created shared Cipher, which every call must use while holding ENCRYPT_LOCK; the WebView
 * boundary methods always throw.
 */
package unnamed;

import android.app.Service;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.Registrar;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.ListenerService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileLock;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/**
 * Each instance carries only its kind; all implemented interfaces share that single field, and
 * most methods ignore it.
 */
public final class CompositeHandler
    implements ValueFactory,
        PreferencesCodec,
        MessageInfoSource,
        WebViewFactory,
        Continuation,
        ComponentCreator,
        OnFailureListener,
        OrdinalResolver,
        FieldNameSource {
  /**
   * Shared instances, one per kind value; the kind decides which branch createComponent and
   * toString take, for example KIND_24 prints as NoDeclaredBrand.
   */
  public static final CompositeHandler KIND_1 = new CompositeHandler(1);
  public static final CompositeHandler KIND_2 = new CompositeHandler(2);
  public static final CompositeHandler KIND_3 = new CompositeHandler(3);
  public static final CompositeHandler KIND_4 = new CompositeHandler(4);
  public static final CompositeHandler KIND_5 = new CompositeHandler(5);
  public static final CompositeHandler KIND_6 = new CompositeHandler(6);
  /**
   * Returned by getFieldNames for every kind; being zero-length, the one shared array holds no
   * state that a caller could change.
   */
  public static final String[] EMPTY_STRINGS = new String[0];
  public static final CompositeHandler KIND_8 = new CompositeHandler(8);
  public static final CompositeHandler KIND_9 = new CompositeHandler(9);
  public static final CompositeHandler KIND_10 = new CompositeHandler(10);
  public static final CompositeHandler KIND_11 = new CompositeHandler(11);
  public static final CompositeHandler KIND_12 = new CompositeHandler(12);
  public static final CompositeHandler KIND_13 = new CompositeHandler(13);
  public static final CompositeHandler KIND_14 = new CompositeHandler(14);
  public static final CompositeHandler KIND_15 = new CompositeHandler(15);
  public static final CompositeHandler KIND_16 = new CompositeHandler(16);
  public static final CompositeHandler KIND_17 = new CompositeHandler(17);
  public static final CompositeHandler KIND_18 = new CompositeHandler(18);
  public static final CompositeHandler KIND_19 = new CompositeHandler(19);
  public static final CompositeHandler KIND_20 = new CompositeHandler(20);
  public static final CompositeHandler KIND_21 = new CompositeHandler(21);
  public static final CompositeHandler KIND_23 = new CompositeHandler(23);
  public static final CompositeHandler KIND_24 = new CompositeHandler(24);

  /**
   * Created on the first getCipher call and reused afterwards; it is only ever assigned inside
   * CIPHER_INIT_LOCK.
   */
  public static Cipher cachedCipher;
  /**
   * Held across init, doFinal and getIV in encryptToBase64 and across init and doFinal in
   * decryptFromBase64, because the shared Cipher keeps its mode, key and IV between calls; without
   * it one thread could re-init the cipher between another thread's init and doFinal.
   */
  public static final Object ENCRYPT_LOCK = new Object();
  /**
   * Guards only the lazy creation in getCipher, so two threads racing on first use still end up
   * with the same Cipher.
   */
  public static final Object CIPHER_INIT_LOCK = new Object();

  public static final CompositeHandler KIND_26 = new CompositeHandler(26);
  public static final CompositeHandler KIND_27 = new CompositeHandler(27);
  public static final CompositeHandler KIND_28 = new CompositeHandler(28);
  public static final CompositeHandler KIND_29 = new CompositeHandler(29);

  /**
   * Selects the branch in createComponent and toString; every other method behaves the same for
   * all kinds.
   */
  public final int kind;

  public CompositeHandler(int kind) {
    this.kind = kind;
  }

  @Override
  public Object createDefaultValue() {
    // A new value is made on each call, so no two callers share the same default object.
    return new PreferenceValues(true);
  }

  @Override
  public boolean isSupportedType(Class clazz) {
    // Only lite message classes and their subclasses are accepted; getMessageInfo applies the same
    // test before its lookup.
    return LiteMessage.class.isAssignableFrom(clazz);
  }

  @Override
  public MessageInfo getMessageInfo(Class clazz) {
    if (LiteMessage.class.isAssignableFrom(clazz)) {
      try {
        // The default instance's dynamicMethod(3) yields the MessageInfo; any exception from that
        // lookup goes to failWithCause with the class name, and null is returned only if that call
        // returns normally.
        return (MessageInfo) LiteMessage.getDefaultInstance(clazz.asSubclass(LiteMessage.class)).dynamicMethod(3);
      } catch (Exception e) {
        Errors.failWithCause("Unable to get message info for " + clazz.getName(), e);
        return null;
      }
    }
    // Non-lite classes end here; as on the error path above, null is the result only if
    // unsupportedType returns rather than throws.
    ProtoErrors.unsupportedType(
        "Unsupported message type: "
            + clazz.getName());
    return null;
  }

  @Override
  public WebViewProviderBoundaryInterface createWebView(WebView view) {
    // Always throws; none of the three boundary getters ever returns a value, so a caller must
    // first confirm the feature is available.
    throw new UnsupportedOperationException(
        "This should never happen, if this method was called it means we're trying to reach into"
            + " WebView APK code on an incompatible device. This most likely means the current"
            + " method is being called too early, or is being called on start-up rather than lazily");
  }

  @Override
  public String[] getFieldNames() {
    return EMPTY_STRINGS;
  }

  @Override
  @SuppressWarnings({"unchecked"})
  public void writeTo(Object preferences, OutputTarget output) throws IOException {
    // Each key is a PreferenceKey whose name becomes the map key in the message, and each value is
    // wrapped in its own PreferenceValueMessage, with the case chosen by the value's runtime type.
    Map map = ((PreferenceValues) preferences).asMap();
    MessageBuilder mapBuilder = PreferenceMapMessage.newBuilder();
    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
      PreferenceKey key = (PreferenceKey) entry.getKey();
      Object value = entry.getValue();
      String name = key.name;
      PreferenceValueMessage protoValue;
            if (value instanceof Boolean) {
                MessageBuilder booleanBuilder = PreferenceValueMessage.newBuilder();
                boolean booleanValue = ((Boolean) value).booleanValue();
                // copyOnWrite runs before each direct setter on builder.instance, so the builder
                // mutates its own instance; every branch below repeats the same
                // copy-then-set-then-build pattern.
                booleanBuilder.copyOnWrite();
                PreferenceValueMessage.setBoolean((PreferenceValueMessage) booleanBuilder.instance, booleanValue);
                protoValue = (PreferenceValueMessage) booleanBuilder.build();
            } else if (value instanceof Float) {
                MessageBuilder floatBuilder = PreferenceValueMessage.newBuilder();
                float floatValue = ((Number) value).floatValue();
                floatBuilder.copyOnWrite();
                PreferenceValueMessage.setFloat((PreferenceValueMessage) floatBuilder.instance, floatValue);
                protoValue = (PreferenceValueMessage) floatBuilder.build();
            } else if (value instanceof Double) {
                MessageBuilder doubleBuilder = PreferenceValueMessage.newBuilder();
                double doubleValue = ((Number) value).doubleValue();
                doubleBuilder.copyOnWrite();
                PreferenceValueMessage.setDouble((PreferenceValueMessage) doubleBuilder.instance, doubleValue);
                protoValue = (PreferenceValueMessage) doubleBuilder.build();
            } else if (value instanceof Integer) {
                MessageBuilder intBuilder = PreferenceValueMessage.newBuilder();
                int intValue = ((Number) value).intValue();
                intBuilder.copyOnWrite();
                PreferenceValueMessage.setInteger((PreferenceValueMessage) intBuilder.instance, intValue);
                protoValue = (PreferenceValueMessage) intBuilder.build();
            } else if (value instanceof Long) {
                MessageBuilder longBuilder = PreferenceValueMessage.newBuilder();
                long longValue = ((Number) value).longValue();
                longBuilder.copyOnWrite();
                PreferenceValueMessage.setLong((PreferenceValueMessage) longBuilder.instance, longValue);
                protoValue = (PreferenceValueMessage) longBuilder.build();
            } else if (value instanceof String) {
                MessageBuilder stringValueBuilder = PreferenceValueMessage.newBuilder();
                String stringValue = (String) value;
                stringValueBuilder.copyOnWrite();
                PreferenceValueMessage.setString((PreferenceValueMessage) stringValueBuilder.instance, stringValue);
                protoValue = (PreferenceValueMessage) stringValueBuilder.build();
            } else if (value instanceof Set) {
                MessageBuilder setValueBuilder = PreferenceValueMessage.newBuilder();
                MessageBuilder stringSetBuilder = StringSetMessage.newBuilder();
                Set set = (Set) value;
                stringSetBuilder.copyOnWrite();
                // All strings of the set go into a nested StringSetMessage, which is built first
                // and then stored as the value's string-set case.
                StringSetMessage.addAllStrings((StringSetMessage) stringSetBuilder.instance, set);
                setValueBuilder.copyOnWrite();
                PreferenceValueMessage.setStringSet((PreferenceValueMessage) setValueBuilder.instance, (StringSetMessage) stringSetBuilder.build());
                protoValue = (PreferenceValueMessage) setValueBuilder.build();
            } else if (value instanceof byte[]) {
                MessageBuilder bytesBuilder = PreferenceValueMessage.newBuilder();
                byte[] bytes = (byte[]) value;
                // The ByteStringValue is made over the full range, from 0 up to bytes.length.
                ByteStringValue byteString = ByteStringValue.copyFrom(bytes, 0, bytes.length);
                bytesBuilder.copyOnWrite();
                PreferenceValueMessage.setBytes((PreferenceValueMessage) bytesBuilder.instance, byteString);
                protoValue = (PreferenceValueMessage) bytesBuilder.build();
            } else {
                // Any other type lands here, and so does a null value, since null fails every
                // instanceof test; for null, getClass() throws NullPointerException before
                // failUnsupported runs. Returning here leaves output untouched, because nothing is
                // written until the loop has finished.
                Errors.failUnsupported("PreferencesSerializer does not support type: ".concat(value.getClass().getName()));
                return;
            }
      // getClass() on the name serves as a null check: a PreferenceKey with a null name throws
      // NullPointerException before the entry is stored.
      name.getClass();
      mapBuilder.copyOnWrite();
      // Entries go into the message's preference map by name, so a repeated name keeps the value
      // iterated last.
      PreferenceMapMessage.mutablePreferences((PreferenceMapMessage) mapBuilder.instance).put(name, protoValue);
    }
    ProtoMessage message = (PreferenceMapMessage) mapBuilder.build();
    // The full serialized size is computed up front only to size the output buffer.
    int serializedSize = message.computeSerializedSize(null);
    Logger logger = CodedOutput.logger;
    // The buffer is capped at 4096 bytes: a 100-byte message gets a 100-byte buffer, while a
    // 10000-byte message gets a 4096-byte one.
    int bufferSize = serializedSize > 4096 ? 4096 : serializedSize;
    CodedOutput codedOutput = new CodedOutput(output, bufferSize);
    message.writeTo(codedOutput);
    // Bytes still held in the coded output's buffer are pushed to output only when some are
    // pending; without this step the tail of the message would stay in the buffer.
    if (codedOutput.position > 0) {
      codedOutput.flush();
    }
  }

  @Override
  public Object readFrom(FileInputStream file) {
      try {
          PreferenceMapMessage preferenceMap;
          try {
              if (false) {
                  throw (ProtoParseException) null;
              }
              // The whole stream is parsed into one map message; a parse failure becomes a
              // DataCorruptionException carrying the parse error as its cause.
              preferenceMap = PreferenceMapMessage.parseFrom(file);
          } catch (ProtoParseException e) {
              throw new DataCorruptionException("Unable to parse preferences proto.", e);
          }
          PreferenceEntry[] emptyArray = new PreferenceEntry[0];
          // Working set that receives each decoded entry through putValue; checkMutable is called
          // on it before the first put.
          PreferenceValues preferences = new PreferenceValues(false);
          PreferenceEntry[] entries = Arrays.copyOf(emptyArray, 0);
          preferences.checkMutable();
          if (entries.length > 0) {
              PreferenceEntry firstEntry = entries[0];
              throw null;
          }

          Map map = preferenceMap.getPreferences();
          map.getClass();
          for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
              String name = (String) entry.getKey();
              PreferenceValueMessage protoValue = (PreferenceValueMessage) entry.getValue();
              name.getClass();
              protoValue.getClass();
              int valueCase = protoValue.getValueCase();
              // A value case of 0 means no case is set and maps straight to -1. Any other case
              // number is translated through EnumOrdinals and ValueCaseMapping into the labels 1
              // to 9; labels 1 to 8 each store one typed value, and 9 is rejected like -1.
              switch (valueCase == 0 ? -1 : ValueCaseMapping.ordinals[EnumOrdinals.ordinalOf(valueCase)]) {
                  case -1:
                      throw new DataCorruptionException("Value case is null.", null);
                  case 1:
                      preferences.putValue(new PreferenceKey(name), Boolean.valueOf(protoValue.getBoolean()));
                      continue;
                  case 2:
                      preferences.putValue(new PreferenceKey(name), Float.valueOf(protoValue.getFloat()));
                      continue;
                  case 3:
                      preferences.putValue(new PreferenceKey(name), Double.valueOf(protoValue.getDouble()));
                      continue;
                  case 4:
                      preferences.putValue(new PreferenceKey(name), Integer.valueOf(protoValue.getInteger()));
                      continue;
                  case 5:
                      preferences.putValue(new PreferenceKey(name), Long.valueOf(protoValue.getLong()));
                      continue;
                  case 6: {
                      PreferenceKey stringKey = new PreferenceKey(name);
                      String stringValue = protoValue.getString();
                      // A null string from the message throws here instead of being stored.
                      stringValue.getClass();
                      preferences.putValue(stringKey, stringValue);
                      continue;
                  }
                  case 7: {
                      PreferenceKey setKey = new PreferenceKey(name);
                      StringList strings = protoValue.getStringSet().getStrings();
                      strings.getClass();
                      preferences.putValue(setKey, CollectionHelpers.toSet(strings));
                      continue;
                  }
                  case 8: {
                      PreferenceKey bytesKey = new PreferenceKey(name);
                      ByteStringValue byteString = protoValue.getBytes();
                      // An empty ByteString maps to the shared ByteArrays.EMPTY array; otherwise a
                      // new array of exactly size bytes is filled, so a 3-byte value yields a
                      // fresh byte[3].
                      byte[] bytes = ByteArrays.EMPTY;
                      int size = byteString.size();
                      if (size != 0) {
                          byte[] copied = new byte[size];
                          byteString.copyTo(size, copied);
                          bytes = copied;
                      }
                      bytes.getClass();
                      preferences.putValue(bytesKey, bytes);
                      continue;
                  }
                  case 9:
                      throw new DataCorruptionException("Value not set.", null);
                  default:
                      // Reached only if the mapping yields a label outside -1 to 9, which throws
                      // UnmatchedCaseException.
                      throw new UnmatchedCaseException();
              }
          }
          Map values = preferences.asMap();
          // The parsed entries are copied into a LinkedHashMap, which keeps their iteration order,
          // and that map is wrapped in a new PreferenceValues that is returned in place of the
          // working instance.
          LinkedHashMap linkedHashMap = new LinkedHashMap(values);
          return new PreferenceValues(linkedHashMap, true);
      } catch (Throwable unexpected) {
          // Any Throwable, checked or not, leaves unchanged through rethrow, which lets a checked
          // exception escape a method that declares none.
          throw rethrow(unexpected);
      }
  }

  @Override
  public ProfileStoreBoundaryInterface getProfileStore() {
    throw new UnsupportedOperationException(
        "This should never happen, if this method was called it means we're trying to reach into"
            + " WebView APK code on an incompatible device. This most likely means the current"
            + " method is being called too early, or is being called on start-up rather than lazily");
  }

  @Override
  public StaticsBoundaryInterface getStatics() {
    throw new UnsupportedOperationException(
        "This should never happen, if this method was called it means we're trying to reach into"
            + " WebView APK code on an incompatible device. This most likely means the current"
            + " method is being called too early, or is being called on start-up rather than lazily");
  }

  @Override
  public Object createComponent(ComponentLookup container) {
    // Kinds 3 to 6 each fetch an Executor registered under a different qualifier tag and wrap it
    // in a DelegatingExecutor; kind 12 and every other kind defer to the two Registrar factories.
    switch (kind) {
      case 3:
        {
          Object instance = container.get(new QualifiedType(BackgroundExecutorTag.class, Executor.class));
          // getClass() makes a missing executor, a null from the container, fail at once with
          // NullPointerException instead of later inside the wrapper.
          instance.getClass();
          Executor executor = (Executor) instance;
          return new DelegatingExecutor(executor);
        }
      case 4:
        {
          Object instance = container.get(new QualifiedType(BlockingExecutorTag.class, Executor.class));
          instance.getClass();
          Executor executor = (Executor) instance;
          return new DelegatingExecutor(executor);
        }
      case 5:
        {
          Object instance = container.get(new QualifiedType(LightweightExecutorTag.class, Executor.class));
          instance.getClass();
          Executor executor = (Executor) instance;
          return new DelegatingExecutor(executor);
        }
      case 6:
      {
        Object instance = container.get(new QualifiedType(UiExecutorTag.class, Executor.class));
        instance.getClass();
        Executor executor = (Executor) instance;
        return new DelegatingExecutor(executor);
      }
      case 12:
        return Registrar._lambda$getComponents$0$Registrar(container);
      default:
        // Every kind not listed above falls through to the second Registrar factory.
        return Registrar._lambda$getComponents$1$Registrar(container);
    }
  }

  @Override
  public int resolveOrdinal(int ordinal, String name) {
    int currentKind = this.kind;
    // The ordinal is returned unchanged for every kind, and the name is ignored.
    return ordinal;
  }

  @Override
  public Object then(Task task) {
    // Unwraps the value held in the task's ResultHolder; if the task failed, getResult throws and
    // that failure propagates instead of a value.
    return ((ResultHolder) task.getResult()).value;
  }

  @Override
  public void onFailure(Exception exception) {
    // The failure is only logged with the exception's text; nothing is retried or rethrown.
    AssetPackService.logger.error(
        String.format(
            "Could not sync active asset packs. %s",
            exception));
  }

  @Override
  public String toString() {
    // Only kind 24 has a custom name; every other kind uses Object's default class-and-hash form.
    switch (kind) {
      case 24:
        return "NoDeclaredBrand";
      default:
        return super.toString();
    }
  }

  public static void handleRemoteMessage(
            Service service,
            RemoteMessage remoteMessage,
            boolean notificationOpened,
            Uri uri) {
        // Every field is read from the message's raw Bundle; a missing key gives null, which
        // writeMessage later writes as an empty string or leaves out.
        Bundle bundle = remoteMessage.bundle;
        String from = bundle.getString("from");
        String to = bundle.getString("google.to");
        String googleMessageId = bundle.getString("google.message_id");
        // google.message_id takes precedence; message_id is read only when the first key is
        // absent.
        String messageId = googleMessageId == null ? bundle.getString("message_id") : googleMessageId;
        String messageType = bundle.getString("message_type");
        // The data map is built once and cached on the message, so later calls reuse it.
        if (remoteMessage.data == null) {
            CompactMap data = new CompactMap(0, 0);
            for (String key : bundle.keySet()) {
                Object obj = bundle.get(key);
                if (obj instanceof String) {
                    String stringValue = (String) obj;
                    // Only String values whose keys are not reserved are kept; keys starting with
                    // google. or gcm., plus from, message_type and collapse_key, are left out. For
                    // example, extras {google.ttl:"60", score:"7"} keep only score.
                    if (!key.startsWith("google.")
                            && !key.startsWith("gcm.")
                            && !key.equals("from")
                            && !key.equals("message_type")
                            && !key.equals("collapse_key")) {
                        data.put(key, stringValue);
                    }
                }
            }
            remoteMessage.data = data;
        }
        // A copy of the cached data map is what gets passed on to writeMessage.
        HashMap hashMap = new HashMap(remoteMessage.data);
        byte[] byteArray = bundle.getByteArray("rawData");
        // A notification is built from the Bundle only when none is cached yet and the Bundle
        // marks one; the result is cached on the message like the data map.
        if (remoteMessage.notification == null && NotificationBundle.isNotification(bundle)) {
            remoteMessage.notification = new MessageNotification(new NotificationBundle(0, bundle));
        }
        MessageNotification notification = remoteMessage.notification;
        String collapseKey = bundle.getString("collapse_key");
        String deliveredPriority = bundle.getString("google.delivered_priority");
        // Priority codes are 1 for high, 2 for normal and 0 for anything else. With no delivered
        // priority, a google.priority_reduced value of "1" forces 2; otherwise google.priority
        // decides, so "normal" gives 2 and a missing value gives 0.
        int priority = 1;
        if (deliveredPriority == null) {
            if ("1".equals(bundle.getString("google.priority_reduced"))) {
                priority = 2;
            } else {
                deliveredPriority = bundle.getString("google.priority");
                priority = "high".equals(deliveredPriority) ? 1 : "normal".equals(deliveredPriority) ? 2 : 0;
            }
        } else if (!"high".equals(deliveredPriority)) {
            // A delivered priority other than high gives 2 for normal and 0 for any other text; a
            // delivered high keeps the initial 1.
            priority = "normal".equals(deliveredPriority) ? 2 : 0;
        }
        // The original priority falls back to google.priority and uses the same 1/2/0 coding, so a
        // message carrying only google.priority "high" gets 1 for both priorities.
        String originalPriorityName = bundle.getString("google.original_priority");
        if (originalPriorityName == null) {
            originalPriorityName = bundle.getString("google.priority");
        }
        int originalPriority = "high".equals(originalPriorityName) ? 1 : "normal".equals(originalPriorityName) ? 2 : 0;
        Object sentTimeValue = bundle.get("google.sent_time");
        long sentTime = 0;
        // The sent time may arrive as a Long or as decimal text; unparsable text is logged and
        // leaves 0, which writeMessage treats as not set.
        if (sentTimeValue instanceof Long) {
            sentTime = ((Long) sentTimeValue).longValue();
        } else if (sentTimeValue instanceof String) {
            try {
                sentTime = Long.parseLong((String) sentTimeValue);
            } catch (NumberFormatException e) {
                Log.w("FirebaseMessaging", "Invalid sent time: " + sentTimeValue);
            }
        }
        Object ttlValue = bundle.get("google.ttl");
        int timeToLive = 0;
        // The TTL follows the same rule with an Integer or text; an invalid value stays 0 and is
        // then left out of the record.
        if (ttlValue instanceof Integer) {
            timeToLive = ((Integer) ttlValue).intValue();
        } else if (ttlValue instanceof String) {
            try {
                timeToLive = Integer.parseInt((String) ttlValue);
            } catch (NumberFormatException e) {
                Log.w("FirebaseMessaging", "Invalid TTL: " + ttlValue);
            }
        }
        Uri link;
        // An explicit uri argument wins; otherwise the notification's link is used, and with
        // neither the link stays null.
        if (uri != null || notification == null) {
            link = uri;
        } else {
            link = notification.link;
        }
        String linkString = link != null ? link.toString() : null;
        hashMap.toString();
        writeMessage(service, from, to, messageId, messageType, hashMap, byteArray, notification, notificationOpened, linkString, collapseKey, priority, originalPriority, sentTime, timeToLive);
    }

    public static void writeMessageEvent(ListenerService listenerService, String messageId, String messageType) {
        // Records just an id and a type: every other argument is null, false or 0, so the strings
        // become empty and the data, raw data, notification, sent time, TTL and opened fields are
        // all left out.
        writeMessage(listenerService, null, null, messageId, messageType, null, null, null, false, null, null, 0, 0, 0L, 0);
    }

    // Serializes the message into a size-prefixed buffer and appends it to local storage under a file lock.
    public static void writeMessage(Service service, String from, String to, String messageId, String messageType, HashMap data, byte[] rawData, MessageNotification notification, boolean notificationOpened, String link, String collapseKey, int priority, int originalPriority, long sentTime, int timeToLive) {
        String priorityName;
        String originalPriorityName;
        int dataOffset;
        int rawDataOffset;
        int notificationOffset;
        // Strings, vectors and nested tables are all created before startTable for the table that
        // refers to them; each returns an offset that a later addFieldOffset stores.
        BufferBuilder builder = new BufferBuilder();
        if (from == null) {
            from = "";
        }
        int fromOffset = builder.createString(from);
        if (to == null) {
            to = "";
        }
        int toOffset = builder.createString(to);
        if (messageId == null) {
            messageId = "";
        }
        int messageIdOffset = builder.createString(messageId);
        if (messageType == null) {
            messageType = "";
        }
        int messageTypeOffset = builder.createString(messageType);
        // The error field is always written as an empty string.
        int errorOffset = builder.createString("");
        if (link == null) {
            link = "";
        }
        int linkOffset = builder.createString(link);
        if (collapseKey == null) {
            collapseKey = "";
        }
        int collapseKeyOffset = builder.createString(collapseKey);
        // Priority codes are turned back into text: 1 becomes high, 2 becomes normal, and anything
        // else an empty string.
        if (priority == 1) {
            priorityName = "high";
        } else if (priority == 2) {
            priorityName = "normal";
        } else {
            priorityName = "";
        }
        int priorityOffset = builder.createString(priorityName);
        if (originalPriority == 1) {
            originalPriorityName = "high";
        } else if (originalPriority == 2) {
            originalPriorityName = "normal";
        } else {
            originalPriorityName = "";
        }
        int originalPriorityOffset = builder.createString(originalPriorityName);
        // Each data entry becomes a two-field table, with the key in slot 0 and the value in slot
        // 1; a null map leaves offset 0, and the data field is then not added below.
        if (data != null) {
            int[] entryOffsets = new int[data.size()];
            int entryIndex = 0;
            for (Map.Entry entry : (Set<Map.Entry>) data.entrySet()) {
                int keyOffset = builder.createString((CharSequence) entry.getKey());
                int valueOffset = builder.createString((CharSequence) entry.getValue());
                builder.startTable(2);
                builder.addFieldOffset(1, valueOffset);
                builder.addFieldOffset(0, keyOffset);
                entryOffsets[entryIndex] = builder.endTable();
                entryIndex++;
            }
            int length = entryOffsets.length;
            builder.startVector(4, length, 4);
            // Offsets are added from last to first because the builder fills its buffer from the
            // end toward the start, as the space arithmetic below shows; reversing here leaves the
            // vector in the original order.
            for (int index = length - 1; index >= 0; index--) {
                builder.addOffset(entryOffsets[index]);
            }
            dataOffset = builder.endVector();
        } else {
            dataOffset = 0;
        }
        if (rawData != null) {
            int rawLength = rawData.length;
            // Raw bytes go in as a byte vector: space moves back by the length and the array is
            // copied directly at that position, so 10 bytes with space at 200 are written at 190
            // to 199.
            builder.startVector(1, rawLength, 1);
            int rawPosition = builder.space - rawLength;
            builder.space = rawPosition;
            builder.buffer.position(rawPosition);
            builder.buffer.put(rawData);
            rawDataOffset = builder.endVector();
        } else {
            rawDataOffset = 0;
        }
        if (notification == null) {
            notificationOffset = 0;
        } else {
            String title = notification.title;
            int titleOffset = builder.createString(title == null ? "" : title);
            String body = notification.body;
            int bodyOffset = builder.createString(body == null ? "" : body);
            String icon = notification.icon;
            int iconOffset = builder.createString(icon == null ? "" : icon);
            String sound = notification.sound;
            int soundOffset = builder.createString(sound == null ? "" : sound);
            // The badge field is always written as an empty string.
            int badgeOffset = builder.createString("");
            String tag = notification.tag;
            int tagOffset = builder.createString(tag == null ? "" : tag);
            String color = notification.color;
            int colorOffset = builder.createString(color == null ? "" : color);
            String clickAction = notification.clickAction;
            int clickActionOffset = builder.createString(clickAction == null ? "" : clickAction);
            String channelId = notification.channelId;
            int channelIdOffset = builder.createString(channelId == null ? "" : channelId);
            String bodyLocKey = notification.bodyLocKey;
            int bodyLocKeyOffset = builder.createString(bodyLocKey == null ? "" : bodyLocKey);
            String[] bodyLocArgs = notification.bodyLocArgs;
            int bodyLocArgsOffset;
            if (bodyLocArgs == null) {
                bodyLocArgsOffset = 0;
            } else {
                // Each localisation argument becomes a string first; then a vector of their
                // offsets is built in the same reversed way as the data vector. A null array
                // leaves offset 0.
                int[] argOffsets = new int[bodyLocArgs.length];
                int argCount = bodyLocArgs.length;
                int argIndex = 0;
                int slot = 0;
                while (argIndex < argCount) {
                    argOffsets[slot] = builder.createString(bodyLocArgs[argIndex]);
                    argIndex++;
                    slot++;
                }
                int vectorLength = argOffsets.length;
                builder.startVector(4, vectorLength, 4);
                for (int index = vectorLength - 1; index >= 0; index--) {
                    builder.addOffset(argOffsets[index]);
                }
                bodyLocArgsOffset = builder.endVector();
            }
            String titleLocKey = notification.titleLocKey;
            int titleLocKeyOffset = builder.createString(titleLocKey == null ? "" : titleLocKey);
            String[] titleLocArgs = notification.titleLocArgs;
            int titleLocArgsOffset;
            if (titleLocArgs != null) {
                int[] argOffsets = new int[titleLocArgs.length];
                int argCount = titleLocArgs.length;
                int argIndex = 0;
                int slot = 0;
                while (argIndex < argCount) {
                    int argOffset = builder.createString(titleLocArgs[argIndex]);
                    argOffsets[slot] = argOffset;
                    argIndex++;
                    slot++;
                }
                int vectorLength = argOffsets.length;
                builder.startVector(4, vectorLength, 4);
                for (int index = vectorLength - 1; index >= 0; index--) {
                    builder.addOffset(argOffsets[index]);
                }
                titleLocArgsOffset = builder.endVector();
            } else {
                titleLocArgsOffset = 0;
            }
            // The notification table has 13 slots; the slot number, not the call order, places
            // each field, so channelId in slot 12 can be added before slot 8.
            builder.startTable(13);
            builder.addFieldOffset(0, titleOffset);
            builder.addFieldOffset(1, bodyOffset);
            builder.addFieldOffset(2, iconOffset);
            builder.addFieldOffset(3, soundOffset);
            builder.addFieldOffset(4, badgeOffset);
            builder.addFieldOffset(5, tagOffset);
            builder.addFieldOffset(6, colorOffset);
            builder.addFieldOffset(7, clickActionOffset);
            builder.addFieldOffset(12, channelIdOffset);
            builder.addFieldOffset(8, bodyLocKeyOffset);
            builder.addFieldOffset(9, bodyLocArgsOffset);
            builder.addFieldOffset(10, titleLocKeyOffset);
            builder.addFieldOffset(11, titleLocArgsOffset);
            notificationOffset = builder.endTable();
        }
        // The message table has 16 slots; string fields are always added, while data, raw data and
        // notification are added only when present.
        builder.startTable(16);
        builder.addFieldOffset(0, fromOffset);
        builder.addFieldOffset(1, toOffset);
        builder.addFieldOffset(5, messageIdOffset);
        builder.addFieldOffset(6, messageTypeOffset);
        builder.addFieldOffset(7, priorityOffset);
        builder.addFieldOffset(15, originalPriorityOffset);
        // Scalars are written in place: prep aligns for the value's size, space moves back, the
        // value is stored there and the vtable slot records its offset. Sent time uses slot 14,
        // TTL slot 8 and the opened flag slot 12, and a zero or false value is skipped, so the
        // field is left out of the table.
        if (sentTime != 0) {
            builder.prep(8, 0);
            int sentTimePosition = builder.space - 8;
            builder.space = sentTimePosition;
            builder.buffer.putLong(sentTimePosition, sentTime);
            builder.vtable[14] = builder.offset();
        }
        if (timeToLive != 0) {
            builder.prep(4, 0);
            int ttlPosition = builder.space - 4;
            builder.space = ttlPosition;
            builder.buffer.putInt(ttlPosition, timeToLive);
            builder.vtable[8] = builder.offset();
        }
        builder.addFieldOffset(9, errorOffset);
        builder.addFieldOffset(2, collapseKeyOffset);
        if (data != null) {
            builder.addFieldOffset(3, dataOffset);
        }
        if (rawData != null) {
            builder.addFieldOffset(4, rawDataOffset);
        }
        if (notification != null) {
            builder.addFieldOffset(11, notificationOffset);
        }
        if (notificationOpened) {
            builder.prep(1, 0);
            int openedPosition = builder.space - 1;
            builder.space = openedPosition;
            builder.buffer.put(openedPosition, notificationOpened ? (byte) 1 : 0);
            builder.vtable[12] = builder.offset();
        }
        builder.addFieldOffset(13, linkOffset);
        int messageOffset = builder.endTable();
        // An outer two-field table wraps the message: SerializedEvent.addEventType stores type 1,
        // and slot 1 holds the message offset; finish makes this table the root.
        builder.startTable(2);
        SerializedEvent.addEventType(builder, (byte) 1);
        builder.addFieldOffset(1, messageOffset);
        builder.finish(builder.endTable());
        // The finished bytes are copied out and prefixed with their length as a 4-byte
        // little-endian int, so a 300-byte record is preceded by 2C 01 00 00.
        byte[] serialized = builder.sizedByteArray();
        ByteBuffer sizePrefix = ByteBuffer.allocate(4);
        sizePrefix.order(ByteOrder.LITTLE_ENDIAN);
        sizePrefix.putInt(serialized.length);
        FileLock fileLock = null;
        FileOutputStream lockFileOutput = null;
        FileOutputStream openFileOutput = null;
        try {
            // A lock on a separate lock file is held while the record is appended, so writers that
            // take the same lock cannot interleave records; the length prefix lets a reader split
            // the appended records.
            lockFileOutput = service.openFileOutput("FIREBASE_CLOUD_MESSAGING_LOCKFILE", 0);
            fileLock = lockFileOutput.getChannel().lock();
            // Mode 32768 is Android's MODE_APPEND, so each record is added after the earlier ones
            // instead of replacing the file.
            openFileOutput = service.openFileOutput("FIREBASE_CLOUD_MESSAGING_LOCAL_STORAGE", 32768);
            openFileOutput.write(sizePrefix.array());
            openFileOutput.write(serialized);
            openFileOutput.close();
        } catch (Exception e) {
            // Any failure is only printed; the record is dropped and the caller is not told.
            e.printStackTrace();
        } finally {
            // The lock is released and both files closed even when writing failed; a failure to
            // release or close is also only printed.
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                if (openFileOutput != null) openFileOutput.close();
                if (lockFileOutput != null) lockFileOutput.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

  public static String encryptToBase64(byte[] seedBytes, byte[] plaintext) throws CipherException {
        int length = seedBytes.length;
        try {
            // AES accepts only 16, 24 or 32 key bytes; any other length fails in init with
            // InvalidKeyException, which becomes a CipherException.
            SecretKeySpec secretKeySpec = new SecretKeySpec(seedBytes, "AES");
            byte[] iv;
            byte[] encryptedBytes;
            synchronized (ENCRYPT_LOCK) {
                Cipher cipher = getCipher();
                // With no IV passed, encryption mode makes the cipher generate a random IV, which
                // is read back with getIV before the lock is released.
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, (SecureRandom) null);
                encryptedBytes = getCipher().doFinal(plaintext);
                iv = getCipher().getIV();
            }
            int encryptedLength = encryptedBytes.length;
            int ivLength = iv.length;
            // The output layout is the IV followed by the ciphertext. For a 5-byte plaintext,
            // PKCS5 padding gives 16 ciphertext bytes; with the 16-byte IV that makes 32 bytes,
            // which Base64 encodes to 44 characters.
            ByteBuffer buffer = ByteBuffer.allocate(encryptedLength + ivLength);
            buffer.put(iv).put(encryptedBytes);
            buffer.flip();
            ByteBuffer combinedBuf = buffer.duplicate();
            byte[] combinedArray = new byte[combinedBuf.remaining()];
            combinedBuf.get(combinedArray);
            // Flag 2 is Android's NO_WRAP, so the text has no line breaks; decryptFromBase64
            // decodes with the same flag.
            return Base64.encodeToString(combinedArray, 2);
        } catch (NoSuchAlgorithmException e) {
            throw new CipherException(e);
        } catch (InvalidKeyException e) {
            throw new CipherException(e);
        } catch (IllegalBlockSizeException e) {
            throw new CipherException(e);
        } catch (NoSuchPaddingException e) {
            throw new CipherException(e);
        } catch (BadPaddingException e) {
            throw new CipherException(e);
        }
    }

  public static byte[] decryptFromBase64(String base64Input, byte[] keyBytes) {
        try {
            int length = keyBytes.length;
            try {
                // Malformed Base64 makes decode throw IllegalArgumentException, which is caught
                // below; an empty result from non-empty text is treated the same way.
                byte[] decodedBytes = Base64.decode(base64Input, 2);
                if (decodedBytes.length == 0 && base64Input.length() > 0) {
                    throw new IllegalArgumentException("Unable to decode " + base64Input);
                }
                int combined_length = decodedBytes.length;
                int ivLength = 4;
                // The IV length works out to 16 bytes, the AES block size; input of 16 bytes or
                // fewer holds no ciphertext and is rejected.
                ivLength = ivLength << 2;
                if (combined_length <= ivLength) {
                    throw new CipherException();
                }
                ByteBuffer buffer = ByteBuffer.allocate(decodedBytes.length);
                buffer.put(decodedBytes);
                buffer.flip();
                // The first 16 bytes are taken as the IV and the rest as ciphertext, matching the
                // layout written by encryptToBase64.
                byte[] iv = new byte[ivLength];
                byte[] dataBytes = new byte[decodedBytes.length - iv.length];
                buffer.get(iv);
                buffer.get(dataBytes);
                SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
                byte[] decryptedBytes;
                synchronized (ENCRYPT_LOCK) {
                    Cipher cipher = getCipher();
                    // Decryption is initialised with the stored IV under the same lock as
                    // encryption, since both use one Cipher; a wrong key or damaged data can
                    // surface as BadPaddingException.
                    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
                    decryptedBytes = getCipher().doFinal(dataBytes);
                }
                return decryptedBytes;
            } catch (NoSuchAlgorithmException e) {
                throw new CipherException(e);
            } catch (InvalidKeyException e) {
                throw new CipherException(e);
            } catch (IllegalBlockSizeException e) {
                throw new CipherException(e);
            } catch (NoSuchPaddingException e) {
                throw new CipherException(e);
            } catch (BadPaddingException e) {
                throw new CipherException(e);
            } catch (InvalidAlgorithmParameterException e) {
                throw new CipherException(e);
            } catch (IllegalArgumentException e) {
                throw new CipherException(e);
            }
        } catch (Throwable unexpected) {
            // Every exception, including the CipherException this method does not declare, is
            // rethrown unchanged through rethrow.
            throw rethrow(unexpected);
        }
    }

    public static final Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Returns the same Cipher on every call once it exists; callers that init it must also
        // hold ENCRYPT_LOCK.
        synchronized (CIPHER_INIT_LOCK) {
            Cipher cipher = cachedCipher;
            if (cipher != null) {
                return cipher;
            }
            Cipher created = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cachedCipher = created;
            return created;
        }
    }

    public static UnknownFieldSet getOrCreateUnknownFields(Object message) {
        // A message still pointing at the shared default set gets its own new set before it is
        // returned, so fields stored through it do not land in the default shared by other
        // messages.
        LiteMessage liteMessage = (LiteMessage) message;
        UnknownFieldSet unknownFields = liteMessage.unknownFields;
        UnknownFieldSet defaultInstance = UnknownFieldSet.DEFAULT_INSTANCE;
        if (unknownFields == defaultInstance) {
            UnknownFieldSet created = UnknownFieldSet.newInstance();
            liteMessage.unknownFields = created;
            return created;
        }
        return unknownFields;
    }

    public static boolean parseUnknownField(int depth, FieldReader reader, Object target) throws IOException {
        CodedInput input = (CodedInput) reader.input;
        int tag = reader.tag;
        // The tag packs the field number above three wire-type bits: tag 26 is field 3 with wire
        // type 2.
        int fieldNumber = tag >>> 3;
        int wireType = tag & 7;
        int nextField;
        // Wire types follow the protobuf encoding: 0 varint, 1 fixed 64-bit, 2 length-delimited, 3
        // start group, 4 end group, 5 fixed 32-bit. Each field read is stored under its full tag,
        // and true is returned so the caller keeps reading.
        if (wireType != 0) {
            if (wireType != 1) {
                if (wireType != 2) {
                    if (wireType != 3) {
                        if (wireType != 4) {
                            if (wireType == 5) {
                                reader.requireWireType(5);
                                ((UnknownFieldSet) target).storeField((fieldNumber << 3) | 5, Integer.valueOf(input.readFixed32()));
                                return true;
                            } else {
                                ProtoErrors.invalidWireType();
                                return false;
                            }
                        } else if (depth != 0) {
                            // An end-group tag inside a group returns false, so the enclosing loop
                            // stops and checks that the tag matches; at depth 0 no group is open,
                            // so the tag is reported as an error.
                            return false;
                        } else {
                            ProtoErrors.protocolError("Protocol message end-group tag did not match expected tag.");
                            return false;
                        }
                    } else {
                        // Fields inside the group are read into a fresh set until input ends or a
                        // nested call returns false at an end-group tag.
                        UnknownFieldSet group = UnknownFieldSet.newInstance();
                        int startGroupTag = (fieldNumber << 3) | 3;
                        int nextDepth = depth + 1;
                        // Nesting stops at depth 100; deeper input is reported as an error instead
                        // of recursing further.
                        if (nextDepth < 100) {
                            do {
                                nextField = reader.readFieldNumber();
                                if (nextField != Integer.MAX_VALUE) {
                                } else {
                                    break;
                                }
                            } while (parseUnknownField(nextDepth, reader, group));
                            // The closing tag must carry the same field number: a group for field
                            // 5 opens with tag 43 and must close with tag 44. The finished group
                            // is then marked immutable and stored under its start tag.
                            if ((((fieldNumber << 3) | 4)) == reader.tag) {
                                if (group.isMutable) {
                                    group.isMutable = false;
                                }
                                ((UnknownFieldSet) target).storeField(startGroupTag, group);
                                return true;
                            } else {
                                ProtoErrors.protocolError("Protocol message end-group tag did not match expected tag.");
                                return false;
                            }
                        } else {
                            ProtoErrors.protocolError("Protocol message had too many levels of nesting.  May be malicious.  Use setRecursionLimit() to increase the recursion depth limit.");
                        }
                        return false;
                    }
                } else {
                    // Length-delimited data is kept as raw bytes, without any attempt to parse it
                    // as a nested message.
                    FieldBytes bytes = reader.readBytes();
                    ((UnknownFieldSet) target).storeField((fieldNumber << 3) | 2, bytes);
                    return true;
                }
            } else {
                reader.requireWireType(1);
                ((UnknownFieldSet) target).storeField((fieldNumber << 3) | 1, Long.valueOf(input.readFixed64()));
                return true;
            }
        } else {
            // Varints and fixed 64-bit values are stored as Long, and fixed 32-bit values as
            // Integer.
            reader.requireWireType(0);
            ((UnknownFieldSet) target).storeField((fieldNumber << 3) | 0, Long.valueOf(input.readInt64()));
            return true;
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure turns the cast into a no-op, so the original Throwable is thrown as it is; the
        // RuntimeException return type lets callers write throw rethrow(e) so the compiler sees
        // the path end.
        throw (T) thrown;
    }
}
