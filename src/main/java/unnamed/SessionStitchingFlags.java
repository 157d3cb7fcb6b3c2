package unnamed;

public final class SessionStitchingFlags {
    public static final FlagValue flag = FlagFactory.shared.booleanFlag("measurement.session_stitching_token_enabled", false);
}
