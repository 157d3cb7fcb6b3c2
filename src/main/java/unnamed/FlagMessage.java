package unnamed;

public final class FlagMessage extends GeneratedMessage {
    private static final FlagMessage DEFAULT_INSTANCE = new FlagMessage();
    private static volatile MessageInfo PARSER;
    public static final int COUNT_FIELD_NUMBER = 2;

    public static final int ENABLED_FIELD_NUMBER = 1;

    private int bitFields;
    private boolean enabled;
    private int count;

    static {
        GeneratedMessage.registerDefaultInstance(FlagMessage.class,
                DEFAULT_INSTANCE);
    }

    public static FlagMessageBuilder newBuilder() {
        return (FlagMessageBuilder) (DEFAULT_INSTANCE
                .newBuilderForType());
    }

    public final void setEnabled(boolean value) {
        this.bitFields |= 0x00000001;
        this.enabled = value;
    }



    public final void setCount(int value) {
        this.bitFields |= 0x00000002;
        this.count = value;
    }

    @Override
    public final Object dynamicMethod(int method,
                                      GeneratedMessage other) {

        // Dispatches on the index of the requested operation; index 1 and unknown indices throw.
        switch (MethodIndices.indexOf(method)) {
            case 0:
                return (byte) 1;
            case 3:
                return new FlagMessage();
            case 4:
                return new FlagMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 2: {
                Object[] objects = new Object[3];
                objects[0] = "";
                objects[1] = "";
                objects[2] = "";
                return new RawMessageInfo(DEFAULT_INSTANCE,
                        "", objects);
            }
            case 6: {
                MessageInfo parser = PARSER;
                if (parser == null) {
                    MessageInfo messageInfo;
                    synchronized (FlagMessage.class) {
                        messageInfo = PARSER;
                        if (messageInfo == null) {
                            messageInfo = new MessageInfoFactory(
                                    DEFAULT_INSTANCE);
                            PARSER = messageInfo;
                        }
                    }
                    return messageInfo;
                }
                return parser;
            }
            default:
                throw null;

        }
    }

    public final boolean getEnabled() {
        return this.enabled;
    }


}
