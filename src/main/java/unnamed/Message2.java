package unnamed;

import java.io.IOException;

public final class Message2 extends LiteMessage
        implements LiteMessageView {

    /**
     * Parsing goes through the three-argument constructor; the marker argument is ignored.
     */
    public static MessageParser PARSER = new AbstractMessageParser() {
        @Override
        public Message2 parsePartial(WireInput input, ExtensionLookup extensionRegistry) throws InvalidMessageException {
            return new Message2(input, extensionRegistry, null);
        }
    };


    public final ByteData unknownFields;

    public static final Message2 DEFAULT_INSTANCE;

    static {
        // The no-init constructor gives empty unknown fields; initFields then sets the list to the
        // shared empty list.
        DEFAULT_INSTANCE = new Message2(true);

        DEFAULT_INSTANCE.initFields();
    }

    /** Values of the repeated string field 1. */
    public LazyStrings stringList;
    public byte memoizedIsInitialized = -1;
    public int memoizedSerializedSize = -1;

    public Message2(WireInput input, ExtensionLookup extensionRegistry, ConstructorMarker marker) throws InvalidMessageException {
        this(input, extensionRegistry);
    }

    public Message2(LiteMessage.Builder builder, ConstructorMarker marker) {
        this(builder);
    }

    public Message2(WireInput input, ExtensionLookup extensionRegistry) throws InvalidMessageException {
        initFields();

        // Bit 0 records that stringList has been replaced with a fresh, growable list during this
        // parse.
        int mutable_bitField0_ = 0;
        ByteData.Output unknownFieldsBuilder =
                ByteData.newOutput();
        WireOutput output =
                WireOutput.newInstance(unknownFieldsBuilder, 1);

        try {
            boolean done = false;

            while (!done) {
                // Tag 0 means end of input; tag 10 is field 1 with length-delimited wire type,
                // since 1 << 3 | 2 = 10.
                int tag = input.readTag();

                switch (tag) {
                    case 0:
                        done = true;
                        break;

                    default: {
                        // Unknown tags are copied into unknownFields; a false return ends the
                        // message.
                        if (!parseUnknownField(input,
                                output, extensionRegistry, tag)) {
                            done = true;
                        }

                        break;
                    }

                    case 10: {
                        ByteData bs = input.readBytes();

                        // The shared empty list is never appended to; the first occurrence swaps
                        // in a new list.
                        if ((mutable_bitField0_ & 0x00000001) != 0x00000001) {
                            stringList = new LazyStringArray();

                            mutable_bitField0_ |= 0x00000001;
                        }

                        stringList.addBytes(bs);

                        break;
                    }

                }
            }
        } catch (InvalidMessageException e) {
            // Even on failure the partly read message is attached so callers can merge what was
            // read.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidMessageException(
                    e.getMessage()).setUnfinishedMessage(this);
        } finally {
            // Runs also on error, so a partly parsed list is frozen before the message escapes.
            if ((mutable_bitField0_ & 0x00000001) == 0x00000001) {
                stringList = stringList.unmodifiableView();
            }

            try {
                output.flush();
            } catch (IOException e) {
            } finally {
                unknownFields = unknownFieldsBuilder.toByteData();
            }

            makeExtensionsImmutable();
        }
    }

    public Message2(boolean noInit) {
        unknownFields = ByteData.EMPTY;
    }

    public Message2(LiteMessage.Builder builder) {
        super(builder);

        unknownFields = builder.getUnknownFields();
    }

    public static Builder toBuilder(Message2 pr) {
        return newBuilder().mergeFromMessage(pr);
    }

    public static LazyStrings stringListOf(Message2 m) {
        return m.stringList;
    }

    public static LazyStrings setStringList(Message2 m, LazyStrings l) {
        return (m.stringList = l);
    }

    public static ByteData unknownFieldsOf(Message2 m) {
        return m.unknownFields;
    }

    public static Message2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void initFields() {
        stringList = LazyStringArray.EMPTY;
    }

    public static Builder newBuilder() {
        return Builder.create();
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public Builder toBuilderInstance() {
        return toBuilder(this);
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;

        if (size != -1) {
            return size;
        }

        size = 0;

        {
            int dataSize = 0;

            for (int i = 0; i < stringList.size(); i++) {
                dataSize += WireOutput.computeBytesSizeNoTag(stringList.getBytes(i));
            }

            size += dataSize;
            // Adds one tag byte per element, since tag 10 fits in a single byte; three strings of
            // 4 bytes give 3*(1+4)+3 = 18.
            size +=
                    getStringList().size();
        }

        size += unknownFields.size();

        memoizedSerializedSize = size;

        return size;
    }

    @Override
    public void writeTo(WireOutput output) {
        // Fills the size cache before writing.
        getSerializedSize();

        for (int i = 0; i < stringList.size(); i++) {
            output.writeBytes(1, stringList.getBytes(i));
        }

        output.writeRawBytes(unknownFields);
    }

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;

        if (isInitialized == 1) {
            return true;
        }

        if (isInitialized == 0) {
            return false;
        }

        // The message has no required fields, so it is always initialized.
        memoizedIsInitialized = 1;

        return true;
    }

    public String getString(int index) {
        return (String) stringList.get(index);
    }

    public TextList getStringList() {
        return stringList;
    }

    public static final class Builder extends
            LiteMessage.Builder
            implements LiteMessageView {
        public int bitField;
        public LazyStrings stringList = LazyStringArray.EMPTY;

        public Builder() {
            initFields();
        }

        public static Builder create() {
            return createBuilder();
        }

        public static Builder createBuilder() {
            return new Builder();
        }

        private void initFields() {
        }

        @Override
        public LiteMessage.Builder mergeFrom(LiteMessage pr) {
            return mergeFromMessage((Message2) pr);
        }

        @Override
        public Message2 build() {
            Message2 m = buildPartial();

            if (!m.isInitialized()) {
                throw AbstractLiteMessage.Builder.newUninitializedMessageException(m);
            }

            return m;
        }

        public Message2 buildPartial() {
            Message2 m = new Message2(this, null);

            // After freezing, the bit is cleared so the next edit copies the list instead of
            // changing the built message.
            if ((bitField & 0x00000001) == 0x00000001) {
                stringList = stringList.unmodifiableView();
                this.bitField =
                        (this.bitField & ~0x00000001);
            }

            setStringList(m, stringList);

            return m;
        }

        @Override
        public Builder clone() {
            return createBuilder().mergeFromMessage(buildPartial());
        }

        @Override
        public Builder mergeFromStream(WireInput input, ExtensionLookup extensionRegistry) throws InvalidMessageException {
            Message2 parsed =
                    null;

            try {
                parsed = (Message2) Message2.PARSER.parsePartial(input, extensionRegistry);
            } catch (InvalidMessageException e) {
                // The partial message is still merged in the finally block before the exception
                // propagates.
                parsed = (Message2) e.getUnfinishedMessage();

                throw e;
            } finally {
                if (parsed != null) {
                    mergeFromMessage(parsed);
                }
            }

            return this;
        }

        public final void ensureStringListIsMutable() {
            if ((bitField & 0x00000001) != 0x00000001) {
                stringList =
                        new LazyStringArray(stringList);
                bitField |= 0x00000001;
            }
        }

        public Builder mergeFromMessage(Message2 m) {
            // Merging the default instance adds nothing, so it returns early by identity.
            if (m == getDefaultInstance()) {
                return this;
            }

            if (!stringListOf(m).isEmpty()) {
                // An empty builder list shares the other message's list without copying; the
                // cleared bit forces a copy before any later append.
                if (stringList.isEmpty()) {
                    stringList =
                            stringListOf(m);
                    bitField =
                            (bitField & ~0x00000001);
                } else {
                    ensureStringListIsMutable();

                    stringList.addAll(
                            stringListOf(m));
                }
            }

            setUnknownFields(getUnknownFields().concat(
                    unknownFieldsOf(m)));

            return this;
        }
    }
}
