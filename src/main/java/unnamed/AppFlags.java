package unnamed;

public final class AppFlags {
    public static final FlagValue flag = FlagFactory.shared.booleanFlag("", false);
}
