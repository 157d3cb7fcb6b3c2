package unnamed;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.GmsRpc;
import com.google.firebase.platforminfo.GlobalLibraryVersionRegistrar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.io.IOException;
import java.util.NoSuchElementException;

public final class ContinuationDispatcher implements InstanceFactory, Continuation, SuccessContinuation {

    public final int kind;

    public ContinuationDispatcher(int kind) {
        this.kind = kind;
    }

    public ContinuationDispatcher(GmsRpc rpc) {
        this(21);
    }

    public static void cast() {
        throw new ClassCastException();
    }

    public static void illegalArgument(int number, Object value, String prefix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(number).append(value).toString());
    }

    public static void valueAssertion(Object value) {
        throw new AssertionError(value);
    }

    public static void illegalStateWithPrefix(Object value, String prefix) {
        throw new IllegalStateException(prefix.concat(String.valueOf(value)));
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void runtimeException(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    public static void noSuchElement() {
        throw new NoSuchElementException();
    }

    public static void illegalStateWithDetail(Object detail, String message) {
        throw new IllegalStateException(message + detail);
    }

    public static void indexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    // Throws the checked IOException without declaring it.
    public static void ioExceptionFromMessage(String message) {
        try {
            throw new IOException(message);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void nullPointer(String message) {
        throw new NullPointerException(message);
    }

    @Override
    public final Object then(Task task) {
        if (kind == 9) {
            return Integer.valueOf(403);
        }
        if (kind == 10) {
            return Integer.valueOf(-1);
        }
        Bundle bundle = (Bundle) task.getResult(IOException.class);
        if (bundle != null) {
            String result = bundle.getString("registration_id");
            if (result != null) {
                return result;
            }
            result = bundle.getString("unregistered");
            if (result != null) {
                return result;
            }
            String error = bundle.getString("error");
            if (!"".equals(error)) {
                if (error != null) {
                    ioExceptionFromMessage(error);
                } else {
                    Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
                    ioExceptionFromMessage("SERVICE_NOT_AVAILABLE");
                }
                return null;
            }
            ioExceptionFromMessage("INSTANCE_ID_RESET");
            return null;
        }
        ioExceptionFromMessage("SERVICE_NOT_AVAILABLE");
        return null;
    }

    @Override
    public final Task then(Object obj) {
        if (kind == 16) {
            return FirebaseRemoteConfig.g((ConfigFetchHandler.FetchResponse) obj);
        }
        if (kind == 17) {
            return FirebaseRemoteConfig.d((ConfigContainer) obj);
        }
        return FirebaseRemoteConfig.f((ConfigFetchHandler.FetchResponse) obj);
    }

    @Override
    public final Object create(DependencyContainer componentContainer) {
        if (kind == 0) {
            return AbtRegistrar.a(componentContainer);
        }
        if (kind == 3) {
            return new VersionInfoPublisher(componentContainer.allOf(ComponentQualifiers.of(AnalyticsInterop.class)), GlobalLibraryVersionRegistrar.getInstance());
        }
        if (kind != 5) {
            if (kind == 6) {
                return ExecutorsRegistrar.c.get();
            }
            if (kind == 7) {
                return ExecutorsRegistrar.b.get();
            }
            if (kind == 8) {
                return NoOpComponent.INSTANCE;
            }
            return FirebaseInstallationsRegistrar.a(componentContainer);
        }
        return ExecutorsRegistrar.a.get();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
