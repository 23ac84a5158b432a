/*
 * Defines four protocol buffer message types for a signaling channel: Connected and Hangup each
 * carry one optional 64-bit timestamp, VideoStreamingStatus adds an optional boolean, and Status
 * wraps any of the three as optional nested messages. Each message is immutable and has a static
 * default instance, a PARSER that reads fields from a CodedInputStream by tag, and writeTo and
 * getSerializedSize methods that emit only the fields whose presence bit is set. Values are
 * assembled in a nested builder whose setters raise presence bits and whose buildPartial copies
 * them into a fresh message. The outer class's static initializer fills the descriptors and field
 * accessor tables that the reflective accessor methods read, so that initializer must finish
 * before reflection-based access works.
 */
package com.brideto.brideto.WebRtcSignaling;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Outer holder class: it contributes no instances, only the nested message types and the static
 * descriptor state that all of them share through internalGetFieldAccessorTable and
 * getDescriptorForType.
 */
public final class SignalingMessages {

    /**
     * Declares no accessors of its own, so code that holds only this interface type sees just the
     * generic MessageOrBuilder view; the typed getters live on Connected itself.
     */
    public interface ConnectedOrBuilder
            extends com.google.protobuf.MessageOrBuilder {
    }

    /**
     * Immutable message with one optional int64 field, number 1, held in timestamp_. Presence is
     * tracked in bit 0x1 of bitField0_, so an explicitly set zero can be told apart from an absent
     * field even though both read as 0.
     */
    public static final class Connected extends
            com.google.protobuf.GeneratedMessage implements ConnectedOrBuilder {
        // Use Connected.newBuilder() to construct.
        private Connected(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
            // The library base constructor runs first, then the builder's unknown fields are
            // carried over, so data the builder did not recognise survives the trip from builder
            // to message.
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        /**
         * Used only by the static block that creates the default instance; fields keep their Java
         * defaults until initFields runs there.
         */
        private Connected(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        /**
         * Assigned exactly once in the static block at the end of this class. Every call returns
         * the same object, and the builder's typed mergeFrom relies on that identity to skip
         * merging it.
         */
        private static final Connected defaultInstance;

        public static Connected getDefaultInstance() {
            return defaultInstance;
        }

        public Connected getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Holds every tag the parser did not match; writeTo and getSerializedSize include it, so
         * fields from a wider schema are passed through unchanged.
         */
        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Stream-parsing constructor reached through PARSER. It loops over tags until readTag
         * returns 0 (end of input) or parseUnknownField returns false, which happens on an
         * end-group tag. Tag 8 is field 1 with wire type 0 (varint), since (1 << 3) | 0 = 8.
         */
        private Connected(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Resets fields to their defaults before reading, so any field missing from the input
            // reads as 0.
            initFields();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            // Unmatched tags, including field 1 sent with a wrong wire type, are
                            // stored in the local unknown-field builder rather than rejected.
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // If field 1 occurs more than once, each read overwrites the last and the
                        // final value wins. Example: bytes 08 96 01 give tag 8 and varint 150, so
                        // timestamp_ becomes 150 and bit 0x1 is set.
                        case 8: {
                            bitField0_ |= 0x00000001;
                            timestamp_ = input.readInt64();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches this partly filled object to the exception so a caller such as the
                // builder's stream mergeFrom can still recover the fields read before the error.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Any other IOException is wrapped, so this constructor only ever throws
                // InvalidProtocolBufferException, with the partial message attached.
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure alike; because the unfinished message attached
                // above is this same object, it also ends up with its unknown fields set.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Each parse builds a fresh Connected through the stream constructor. parsePartialFrom
         * itself skips the initialization check; the library's parseFrom variants built on top of
         * it add that check.
         */
        public static Parser<Connected> PARSER =
                new com.google.protobuf.AbstractParser<Connected>() {
                    public Connected parsePartialFrom(
                            com.google.protobuf.CodedInputStream input,
                            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new Connected(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<Connected> getParserForType() {
            return PARSER;
        }

        @Override
        protected com.google.protobuf.GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
            // Reads the shared table from the outer class, and ensureFieldAccessorsInitialized
            // binds the reflective accessors from the message and builder classes on first use, so
            // later calls return the already-bound table.
            com.google.protobuf.GeneratedMessage.FieldAccessorTable table = SignalingMessages.connectedFieldAccessorTable;
            table.ensureFieldAccessorsInitialized(Connected.class, ConnectedBuilder.class);
            return table;
        }

        /**
         * Presence bits for the message: bit 0x1 marks timestamp_ as set.
         */
        private int bitField0_;
        private long timestamp_;

        /**
         * True only when the value came from a builder setter, from a merge of a set field, or
         * from parsed input; getTimestamp alone returns 0 for both absent and zero.
         */
        public boolean hasTimestamp() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        public long getTimestamp() {
            return timestamp_;
        }

        private void initFields() {
            timestamp_ = 0L;
        }

        /**
         * Cache for isInitialized: -1 means not yet computed, 1 means true. With no required
         * fields, isInitialized sets 1 on first call and returns true every time.
         */
        private byte memoizedIsInitialized = -1;

        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Calls getSerializedSize first so the size is computed and cached before any bytes are
         * written; the result is discarded here.
         */
        public void writeTo(CodedOutputStream output)
                throws IOException {
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                // Writes tag 8 followed by the value as a varint. A negative timestamp takes the
                // full 10-byte varint form, because int64 values are not zigzag-encoded.
                output.writeInt64(1, timestamp_);
            }
            getUnknownFields().writeTo(output);
        }

        /**
         * -1 means the size has not been computed. The cache is never cleared, which relies on the
         * message being immutable after construction.
         */
        private int memoizedSerializedSize = -1;

        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                // computeInt64Size counts one tag byte plus the varint length. Example: 150 gives
                // 1 + 2 = 3 bytes, 0 gives 2, and any negative value gives 11.
                size += CodedOutputStream
                        .computeInt64Size(1, timestamp_);
            }
            // Unknown fields are counted so the size matches exactly what writeTo emits.
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Returns an empty builder with no presence bits set; newBuilder(prototype) and toBuilder
         * start from a copy of the set fields instead.
         */
        public static ConnectedBuilder newBuilder() {
            return ConnectedBuilder.create();
        }

        public ConnectedBuilder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies only the prototype's set fields, and a prototype that is the default instance
         * leaves the new builder empty.
         */
        public static ConnectedBuilder newBuilder(Connected prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public ConnectedBuilder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Builder variant tied to a parent builder; the library uses it when this message is
         * edited inside an enclosing builder, so onChanged reaches the parent.
         */
        @Override
        protected ConnectedBuilder newBuilderForType(com.google.protobuf.GeneratedMessage.BuilderParent parent) {
            return new ConnectedBuilder(parent);
        }

        /**
         * Mutable counterpart of Connected with its own presence bits and timestamp_. buildPartial
         * copies these into a new message each time, so the builder stays usable after building.
         */
        public static final class ConnectedBuilder extends
                com.google.protobuf.GeneratedMessage.Builder
                implements ConnectedOrBuilder {
            protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
            internalGetFieldAccessorTable() {
                com.google.protobuf.GeneratedMessage.FieldAccessorTable table = SignalingMessages.connectedFieldAccessorTable;
                table.ensureFieldAccessorsInitialized(Connected.class, ConnectedBuilder.class);
                return table;
            }

            private ConnectedBuilder() {
                maybeForceBuilderInitialization();
            }

            private ConnectedBuilder(
                    com.google.protobuf.GeneratedMessage.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            /**
             * Connected has no nested message fields, so the library's alwaysUseFieldBuilders
             * switch has nothing to create here.
             */
            private void maybeForceBuilderInitialization() {
                if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
                    // no nested field builders to create
                }
            }

            public Connected getDefaultInstanceForType() {
                return Connected.getDefaultInstance();
            }

            private static ConnectedBuilder create() {
                return new ConnectedBuilder();
            }

            /**
             * Snapshots the current state into a message and merges it into a new builder, so the
             * clone shares no mutable state with this builder.
             */
            public ConnectedBuilder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return SignalingMessages.connectedDescriptor;
            }

            /**
             * Wraps buildPartial with the initialization check; since isInitialized always returns
             * true for this type, the exception branch is not taken.
             */
            public Connected build() {
                Connected result = buildPartial();
                if (!result.isInitialized()) {
                    throw com.google.protobuf.AbstractMessage.Builder.newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies the presence bit only when it is set, but copies timestamp_ unconditionally;
             * an unset builder value is still its initial 0, so an absent field reads as 0.
             * onBuilt notifies the library that a message was built from this builder.
             */
            public Connected buildPartial() {
                Connected result = new Connected(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.timestamp_ = timestamp_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            /**
             * A Connected is merged field by field through the typed overload; any other Message
             * goes through the library's descriptor-driven merge.
             */
            public ConnectedBuilder mergeFrom(Message other) {
                if (other instanceof Connected) {
                    return mergeFrom((Connected) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Only fields that are set in other overwrite this builder, and unknown fields are
             * appended. Example: builder timestamp 5 merged with an other lacking timestamp stays
             * 5, while an other with timestamp 7 changes it to 7.
             */
            public ConnectedBuilder mergeFrom(Connected other) {
                if (other == Connected.getDefaultInstance()) return this;
                if (other.hasTimestamp()) {
                    setTimestamp(other.getTimestamp());
                }
                mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            /**
             * Parses a whole message from the stream and then merges it. On a parse error the
             * partial message from the exception is still merged in the finally block before the
             * error is rethrown, so fields read before the failure are kept.
             */
            public ConnectedBuilder mergeFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                Connected parsedMessage = null;
                try {
                    parsedMessage = Connected.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Connected) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private int bitField0_;

            private long timestamp_;

            /**
             * Raises the presence bit even for 0, so an explicit zero is serialized as bytes 08
             * 00. onChanged lets a parent builder, if any, see the edit.
             */
            public ConnectedBuilder setTimestamp(long value) {
                bitField0_ |= 0x00000001;
                timestamp_ = value;
                onChanged();
                return this;
            }
        }

        static {
            // The default instance has no presence bits set and all fields at their defaults, so
            // its serialized size is 0 and it parses back from empty input with the same content.
            defaultInstance = new Connected(true);
            defaultInstance.initFields();
        }
    }

    public interface HangupOrBuilder
            extends com.google.protobuf.MessageOrBuilder {
    }

    /**
     * Same layout and behaviour as Connected: one optional int64 timestamp, field 1, presence bit
     * 0x1. The two types differ only in which Status field holds them and in which descriptor and
     * accessor table they use.
     */
    public static final class Hangup extends
            com.google.protobuf.GeneratedMessage implements HangupOrBuilder {
        // Use Hangup.newBuilder() to construct.
        private Hangup(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        private Hangup(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        private static final Hangup defaultInstance;

        public static Hangup getDefaultInstance() {
            return defaultInstance;
        }

        public Hangup getDefaultInstanceForType() {
            return defaultInstance;
        }

        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private Hangup(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // As in Connected, defaults are set first and the loop ends at tag 0 or when
            // parseUnknownField returns false.
            initFields();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 8 is field 1 as a varint; repeated occurrences overwrite, so the
                        // last timestamp in the input wins.
                        case 8: {
                            bitField0_ |= 0x00000001;
                            timestamp_ = input.readInt64();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partly parsed Hangup travels with the exception, and the finally block below
                // still fills its unknown fields.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Builds a new Hangup from the stream on every call; HangupBuilder's stream mergeFrom and
         * Status's parsing of field 2 both use it.
         */
        public static Parser<Hangup> PARSER =
                new com.google.protobuf.AbstractParser<Hangup>() {
                    public Hangup parsePartialFrom(
                            com.google.protobuf.CodedInputStream input,
                            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new Hangup(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<Hangup> getParserForType() {
            return PARSER;
        }

        @Override
        protected com.google.protobuf.GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
            com.google.protobuf.GeneratedMessage.FieldAccessorTable table = SignalingMessages.hangupFieldAccessorTable;
            table.ensureFieldAccessorsInitialized(Hangup.class, HangupBuilder.class);
            return table;
        }

        private int bitField0_;
        private long timestamp_;

        public boolean hasTimestamp() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        public long getTimestamp() {
            return timestamp_;
        }

        private void initFields() {
            timestamp_ = 0L;
        }

        /**
         * Always settles at 1, because Hangup has no required fields.
         */
        private byte memoizedIsInitialized = -1;

        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Caches the size before writing; for timestamp 150 the output is 08 96 01, three
            // bytes.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeInt64(1, timestamp_);
            }
            getUnknownFields().writeTo(output);
        }

        private int memoizedSerializedSize = -1;

        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeInt64Size(1, timestamp_);
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        public static HangupBuilder newBuilder() {
            return HangupBuilder.create();
        }

        public HangupBuilder newBuilderForType() {
            return newBuilder();
        }

        public static HangupBuilder newBuilder(Hangup prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public HangupBuilder toBuilder() {
            return newBuilder(this);
        }

        @Override
        protected HangupBuilder newBuilderForType(com.google.protobuf.GeneratedMessage.BuilderParent parent) {
            return new HangupBuilder(parent);
        }

        /**
         * Mutable counterpart of Hangup, keeping its own presence bit and value until buildPartial
         * copies them out.
         */
        public static final class HangupBuilder extends
                com.google.protobuf.GeneratedMessage.Builder
                implements HangupOrBuilder {
            protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
            internalGetFieldAccessorTable() {
                com.google.protobuf.GeneratedMessage.FieldAccessorTable table = SignalingMessages.hangupFieldAccessorTable;
                table.ensureFieldAccessorsInitialized(Hangup.class, HangupBuilder.class);
                return table;
            }

            private HangupBuilder() {
                maybeForceBuilderInitialization();
            }

            private HangupBuilder(
                    com.google.protobuf.GeneratedMessage.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
                    // no nested field builders to create
                }
            }

            public Hangup getDefaultInstanceForType() {
                return Hangup.getDefaultInstance();
            }

            private static HangupBuilder create() {
                return new HangupBuilder();
            }

            public HangupBuilder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return SignalingMessages.hangupDescriptor;
            }

            public Hangup build() {
                Hangup result = buildPartial();
                if (!result.isInitialized()) {
                    throw com.google.protobuf.AbstractMessage.Builder.newUninitializedMessageException(result);
                }
                return result;
            }

            public Hangup buildPartial() {
                // Copies the presence bit only when set; timestamp_ is copied either way and reads
                // as 0 when never set.
                Hangup result = new Hangup(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.timestamp_ = timestamp_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public HangupBuilder mergeFrom(Message other) {
                if (other instanceof Hangup) {
                    return mergeFrom((Hangup) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * The identity check skips work for the default instance; otherwise only a set
             * timestamp overwrites the builder's value.
             */
            public HangupBuilder mergeFrom(Hangup other) {
                if (other == Hangup.getDefaultInstance()) return this;
                if (other.hasTimestamp()) {
                    setTimestamp(other.getTimestamp());
                }
                mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            /**
             * Fields read before a parse error are still merged in the finally block, and then the
             * error is rethrown to the caller.
             */
            public HangupBuilder mergeFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                Hangup parsedMessage = null;
                try {
                    parsedMessage = Hangup.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Hangup) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private int bitField0_;

            private long timestamp_;

            /**
             * Marks the field present for any value, including 0, so it will be written by
             * writeTo.
             */
            public HangupBuilder setTimestamp(long value) {
                bitField0_ |= 0x00000001;
                timestamp_ = value;
                onChanged();
                return this;
            }
        }

        static {
            // Default Hangup: no presence bits, timestamp 0, serialized size 0.
            defaultInstance = new Hangup(true);
            defaultInstance.initFields();
        }
    }

    public interface VideoStreamingStatusOrBuilder
            extends com.google.protobuf.MessageOrBuilder {
    }

    /**
     * Message with two optional fields: int64 timestamp as field 1 (bit 0x1) and bool enabled as
     * field 2 (bit 0x2). Each field keeps its own presence bit, so either one can be absent on its
     * own.
     */
    public static final class VideoStreamingStatus extends
            com.google.protobuf.GeneratedMessage implements VideoStreamingStatusOrBuilder {
        // Use VideoStreamingStatus.newBuilder() to construct.
        private VideoStreamingStatus(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        private VideoStreamingStatus(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        private static final VideoStreamingStatus defaultInstance;

        public static VideoStreamingStatus getDefaultInstance() {
            return defaultInstance;
        }

        public VideoStreamingStatus getDefaultInstanceForType() {
            return defaultInstance;
        }

        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private VideoStreamingStatus(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Defaults are applied first, so after parsing a missing enabled reads as false and a
            // missing timestamp as 0.
            initFields();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 8 is field 1 as a varint; the last occurrence wins.
                        case 8: {
                            bitField0_ |= 0x00000001;
                            timestamp_ = input.readInt64();
                            break;
                        }
                        // Tag 16 is field 2 with wire type 0, since (2 << 3) | 0 = 16. readBool
                        // treats any nonzero varint as true, so bytes 10 05 also give true.
                        case 16: {
                            bitField0_ |= 0x00000002;
                            enabled_ = input.readBool();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partial message, with whichever of the two bits were set before the error,
                // is attached for the caller.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static Parser<VideoStreamingStatus> PARSER =
                new com.google.protobuf.AbstractParser<VideoStreamingStatus>() {
                    public VideoStreamingStatus parsePartialFrom(
                            com.google.protobuf.CodedInputStream input,
                            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new VideoStreamingStatus(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<VideoStreamingStatus> getParserForType() {
            return PARSER;
        }

        @Override
        protected com.google.protobuf.GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
            com.google.protobuf.GeneratedMessage.FieldAccessorTable table = SignalingMessages.videoStreamingStatusFieldAccessorTable;
            table.ensureFieldAccessorsInitialized(VideoStreamingStatus.class, VideoStreamingStatusBuilder.class);
            return table;
        }

        private int bitField0_;
        private long timestamp_;

        public boolean hasTimestamp() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        public long getTimestamp() {
            return timestamp_;
        }

        /**
         * Bit 0x2 of bitField0_ records whether enabled_ was set.
         */
        private boolean enabled_;

        public boolean hasEnabled() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        /**
         * Returns false both when the field is absent and when it was set to false; use hasEnabled
         * to tell them apart.
         */
        public boolean getEnabled() {
            return enabled_;
        }

        /**
         * Both fields return to their defaults here: 0 and false.
         */
        private void initFields() {
            timestamp_ = 0L;
            enabled_ = false;
        }

        private byte memoizedIsInitialized = -1;

        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Fields are written in field-number order, timestamp then enabled, whatever order the
            // builder set them in.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeInt64(1, timestamp_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                // Writes tag 16 and a one-byte varint, so true becomes 10 01 and false becomes 10
                // 00.
                output.writeBool(2, enabled_);
            }
            getUnknownFields().writeTo(output);
        }

        private int memoizedSerializedSize = -1;

        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeInt64Size(1, timestamp_);
            }
            // computeBoolSize is always 2 bytes for a field numbered below 16. Example: timestamp
            // 150 plus enabled true gives 3 + 2 = 5 bytes.
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeBoolSize(2, enabled_);
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        public static VideoStreamingStatusBuilder newBuilder() {
            return VideoStreamingStatusBuilder.create();
        }

        public VideoStreamingStatusBuilder newBuilderForType() {
            return newBuilder();
        }

        public static VideoStreamingStatusBuilder newBuilder(VideoStreamingStatus prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public VideoStreamingStatusBuilder toBuilder() {
            return newBuilder(this);
        }

        @Override
        protected VideoStreamingStatusBuilder newBuilderForType(com.google.protobuf.GeneratedMessage.BuilderParent parent) {
            return new VideoStreamingStatusBuilder(parent);
        }

        /**
         * Mutable counterpart of VideoStreamingStatus with one presence bit per field.
         */
        public static final class VideoStreamingStatusBuilder extends
                com.google.protobuf.GeneratedMessage.Builder
                implements VideoStreamingStatusOrBuilder {
            protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
            internalGetFieldAccessorTable() {
                com.google.protobuf.GeneratedMessage.FieldAccessorTable table = SignalingMessages.videoStreamingStatusFieldAccessorTable;
                table.ensureFieldAccessorsInitialized(VideoStreamingStatus.class, VideoStreamingStatusBuilder.class);
                return table;
            }

            private VideoStreamingStatusBuilder() {
                maybeForceBuilderInitialization();
            }

            private VideoStreamingStatusBuilder(
                    com.google.protobuf.GeneratedMessage.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
                    // no nested field builders to create
                }
            }

            public VideoStreamingStatus getDefaultInstanceForType() {
                return VideoStreamingStatus.getDefaultInstance();
            }

            private static VideoStreamingStatusBuilder create() {
                return new VideoStreamingStatusBuilder();
            }

            public VideoStreamingStatusBuilder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return SignalingMessages.videoStreamingStatusDescriptor;
            }

            public VideoStreamingStatus build() {
                VideoStreamingStatus result = buildPartial();
                if (!result.isInitialized()) {
                    throw com.google.protobuf.AbstractMessage.Builder.newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Each presence bit is copied only if set, while both values are copied
             * unconditionally; unset values are still their initial 0 and false.
             */
            public VideoStreamingStatus buildPartial() {
                VideoStreamingStatus result = new VideoStreamingStatus(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.timestamp_ = timestamp_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.enabled_ = enabled_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public VideoStreamingStatusBuilder mergeFrom(Message other) {
                if (other instanceof VideoStreamingStatus) {
                    return mergeFrom((VideoStreamingStatus) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * The two fields merge independently. Example: a builder with timestamp 4 and enabled
             * true, merged with an other that has only enabled false, ends with timestamp 4 and
             * enabled false.
             */
            public VideoStreamingStatusBuilder mergeFrom(VideoStreamingStatus other) {
                if (other == VideoStreamingStatus.getDefaultInstance()) return this;
                if (other.hasTimestamp()) {
                    setTimestamp(other.getTimestamp());
                }
                if (other.hasEnabled()) {
                    setEnabled(other.getEnabled());
                }
                mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            public VideoStreamingStatusBuilder mergeFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                VideoStreamingStatus parsedMessage = null;
                try {
                    // Uses the partial parser, so a failed read still leaves a partly filled
                    // message to merge before the exception escapes.
                    parsedMessage = VideoStreamingStatus.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (VideoStreamingStatus) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private int bitField0_;

            private long timestamp_;

            /**
             * Sets bit 0x1 even for zero, so the timestamp is then always written.
             */
            public VideoStreamingStatusBuilder setTimestamp(long value) {
                bitField0_ |= 0x00000001;
                timestamp_ = value;
                onChanged();
                return this;
            }

            private boolean enabled_;

            /**
             * Setting false still raises bit 0x2, so the field is written as 10 00 rather than
             * omitted.
             */
            public VideoStreamingStatusBuilder setEnabled(boolean value) {
                bitField0_ |= 0x00000002;
                enabled_ = value;
                onChanged();
                return this;
            }
        }

        static {
            // Default VideoStreamingStatus: no bits set, timestamp 0, enabled false, size 0.
            defaultInstance = new VideoStreamingStatus(true);
            defaultInstance.initFields();
        }
    }

    public interface StatusOrBuilder
            extends com.google.protobuf.MessageOrBuilder {
    }

    /**
     * Envelope message holding up to three optional nested messages: Connected as field 1 (bit
     * 0x1), Hangup as field 2 (bit 0x2) and VideoStreamingStatus as field 3 (bit 0x4), each
     * length-delimited. Nothing here limits how many of the three are set at once.
     */
    public static final class Status extends
            com.google.protobuf.GeneratedMessage implements StatusOrBuilder {
        // Use Status.newBuilder() to construct.
        private Status(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        private Status(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        private static final Status defaultInstance;

        public static Status getDefaultInstance() {
            return defaultInstance;
        }

        public Status getDefaultInstanceForType() {
            return defaultInstance;
        }

        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private Status(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Points all three nested fields at their default instances before reading, so the
            // getters return empty messages for absent fields.
            initFields();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 10 is field 1 with wire type 2 (length-delimited), since (1 << 3) |
                        // 2 = 10. When the field appears again, the earlier value is merged with
                        // the new one rather than replaced. Example: a first Connected with
                        // timestamp 1 followed by one with no timestamp keeps 1, and a second with
                        // timestamp 2 makes it 2.
                        case 10: {
                            Connected.ConnectedBuilder subBuilder = null;
                            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                                subBuilder = connected_.toBuilder();
                            }
                            // readMessage reads the length prefix, then parses exactly that many
                            // bytes with the nested PARSER.
                            connected_ = input.readMessage(Connected.PARSER, extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(connected_);
                                connected_ = subBuilder.buildPartial();
                            }
                            // The bit is raised only after the nested read succeeds, so if that
                            // read throws, the unfinished Status attached to the exception does
                            // not report this field as present on its first occurrence.
                            bitField0_ |= 0x00000001;
                            break;
                        }
                        // Tag 18 is field 2, length-delimited: (2 << 3) | 2 = 18. Repeated
                        // occurrences merge into the earlier Hangup in the same way as field 1.
                        case 18: {
                            Hangup.HangupBuilder subBuilder = null;
                            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                                subBuilder = hangup_.toBuilder();
                            }
                            hangup_ = input.readMessage(Hangup.PARSER, extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(hangup_);
                                hangup_ = subBuilder.buildPartial();
                            }
                            bitField0_ |= 0x00000002;
                            break;
                        }
                        // Tag 26 is field 3, length-delimited: (3 << 3) | 2 = 26. A second
                        // occurrence merges field by field, so a later enabled overrides an
                        // earlier one while an earlier timestamp survives if the later message
                        // lacks one.
                        case 26: {
                            VideoStreamingStatus.VideoStreamingStatusBuilder subBuilder = null;
                            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                                subBuilder = videoStreamingStatus_.toBuilder();
                            }
                            videoStreamingStatus_ = input.readMessage(VideoStreamingStatus.PARSER, extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(videoStreamingStatus_);
                                videoStreamingStatus_ = subBuilder.buildPartial();
                            }
                            bitField0_ |= 0x00000004;
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The attached partial Status keeps the nested messages fully read before the
                // failure.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Each parse creates a new Status through the stream constructor above; parseFrom(byte[])
         * reaches it through the library's AbstractParser.
         */
        public static Parser<Status> PARSER =
                new com.google.protobuf.AbstractParser<Status>() {
                    public Status parsePartialFrom(
                            com.google.protobuf.CodedInputStream input,
                            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new Status(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<Status> getParserForType() {
            return PARSER;
        }

        @Override
        protected com.google.protobuf.GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
            com.google.protobuf.GeneratedMessage.FieldAccessorTable table = SignalingMessages.statusFieldAccessorTable;
            table.ensureFieldAccessorsInitialized(Status.class, StatusBuilder.class);
            return table;
        }

        private int bitField0_;
        /**
         * Starts as Connected's default instance through initFields, so when absent getConnected
         * returns an empty message; hasConnected says whether it was actually set.
         */
        private Connected connected_;

        public boolean hasConnected() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        public Connected getConnected() {
            return connected_;
        }

        private Hangup hangup_;

        public boolean hasHangup() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        public Hangup getHangup() {
            return hangup_;
        }

        private VideoStreamingStatus videoStreamingStatus_;

        public boolean hasVideoStreamingStatus() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        public VideoStreamingStatus getVideoStreamingStatus() {
            return videoStreamingStatus_;
        }

        /**
         * Uses default instances rather than null, so getters on an unparsed or empty Status
         * return empty messages.
         */
        private void initFields() {
            connected_ = Connected.getDefaultInstance();
            hangup_ = Hangup.getDefaultInstance();
            videoStreamingStatus_ = VideoStreamingStatus.getDefaultInstance();
        }

        private byte memoizedIsInitialized = -1;

        /**
         * Always true: none of the shown message types has required fields.
         */
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output)
                throws IOException {
            // The size pass fills the memoized sizes of the nested messages, which writeMessage
            // then reads for each length prefix instead of recomputing them.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                // Written as tag 0x0A, the body length as a varint, then the body. Fields go out
                // in number order 1, 2, 3 regardless of the order they were set.
                output.writeMessage(1, connected_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeMessage(2, hangup_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeMessage(3, videoStreamingStatus_);
            }
            getUnknownFields().writeTo(output);
        }

        private int memoizedSerializedSize = -1;

        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            // computeMessageSize is the tag size plus the varint length of the body size plus the
            // body size. Example: a Connected with timestamp 150 has a 3-byte body, giving 1 + 1 +
            // 3 = 5. A set but empty Connected still costs 2 bytes, 0A 00.
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeMessageSize(1, connected_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeMessageSize(2, hangup_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeMessageSize(3, videoStreamingStatus_);
            }
            // Unknown fields are counted last, matching their position in writeTo.
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Parses a complete byte array. Malformed input raises InvalidProtocolBufferException, and
         * an empty array yields a Status with no fields set, because readTag returns 0 at once.
         */
        public static Status parseFrom(
                byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        /**
         * Starts an empty StatusBuilder; fields are added with the set and merge methods below.
         */
        public static StatusBuilder newBuilder() {
            return StatusBuilder.create();
        }

        public StatusBuilder newBuilderForType() {
            return newBuilder();
        }

        public static StatusBuilder newBuilder(Status prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Copies this message's set nested fields into a new builder through mergeFrom, so nested
         * values are merged into the builder's defaults.
         */
        public StatusBuilder toBuilder() {
            return newBuilder(this);
        }

        @Override
        protected StatusBuilder newBuilderForType(com.google.protobuf.GeneratedMessage.BuilderParent parent) {
            return new StatusBuilder(parent);
        }

        /**
         * Each nested field is stored in one of two forms: a plain message in connected_, hangup_
         * or videoStreamingStatus_, or, once its field builder is created, a SingleFieldBuilder.
         * When the field builder exists, the plain reference is null and every operation goes
         * through the builder.
         */
        public static final class StatusBuilder extends
                com.google.protobuf.GeneratedMessage.Builder
                implements StatusOrBuilder {
            protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
            internalGetFieldAccessorTable() {
                com.google.protobuf.GeneratedMessage.FieldAccessorTable table = SignalingMessages.statusFieldAccessorTable;
                table.ensureFieldAccessorsInitialized(Status.class, StatusBuilder.class);
                return table;
            }

            private StatusBuilder() {
                maybeForceBuilderInitialization();
            }

            private StatusBuilder(
                    com.google.protobuf.GeneratedMessage.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            /**
             * When the library flag is on, all three fields are switched to field-builder storage
             * as soon as the builder is made; in the shown code this is the only caller of the
             * three getters.
             */
            private void maybeForceBuilderInitialization() {
                if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
                    getConnectedFieldBuilder();
                    getHangupFieldBuilder();
                    getVideoStreamingStatusFieldBuilder();
                }
            }

            public Status getDefaultInstanceForType() {
                return Status.getDefaultInstance();
            }

            private static StatusBuilder create() {
                return new StatusBuilder();
            }

            /**
             * The clone receives a snapshot of the nested values, so nested builders are not
             * shared between the original and the copy.
             */
            public StatusBuilder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return SignalingMessages.statusDescriptor;
            }

            /**
             * Nested types have no required fields, so the uninitialized-message exception is not
             * reached.
             */
            public Status build() {
                Status result = buildPartial();
                if (!result.isInitialized()) {
                    throw com.google.protobuf.AbstractMessage.Builder.newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * For each field, the presence bit is copied only if set, and the nested value is
             * taken from whichever storage is active: the plain reference, or the field builder's
             * build(). Unset fields still carry their default instances.
             */
            public Status buildPartial() {
                Status result = new Status(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                if (connectedBuilder_ == null) {
                    result.connected_ = connected_;
                } else {
                    result.connected_ = connectedBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                if (hangupBuilder_ == null) {
                    result.hangup_ = hangup_;
                } else {
                    result.hangup_ = hangupBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                if (videoStreamingStatusBuilder_ == null) {
                    result.videoStreamingStatus_ = videoStreamingStatus_;
                } else {
                    result.videoStreamingStatus_ = videoStreamingStatusBuilder_.build();
                }
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public StatusBuilder mergeFrom(Message other) {
                if (other instanceof Status) {
                    return mergeFrom((Status) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Each set nested field is merged into the current one rather than replacing it, so a
             * later merge can add a timestamp without losing an earlier enabled flag.
             */
            public StatusBuilder mergeFrom(Status other) {
                if (other == Status.getDefaultInstance()) return this;
                if (other.hasConnected()) {
                    mergeConnected(other.getConnected());
                }
                if (other.hasHangup()) {
                    mergeHangup(other.getHangup());
                }
                if (other.hasVideoStreamingStatus()) {
                    mergeVideoStreamingStatus(other.getVideoStreamingStatus());
                }
                mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            /**
             * Fields already parsed are merged before a parse error is rethrown, which can leave
             * the builder partly updated.
             */
            public StatusBuilder mergeFrom(
                    com.google.protobuf.CodedInputStream input,
                    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                Status parsedMessage = null;
                try {
                    parsedMessage = Status.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Status) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Presence bits in the builder: 0x1 connected, 0x2 hangup, 0x4 videoStreamingStatus.
             */
            private int bitField0_;

            /**
             * Plain storage for field 1, starting at the default instance; it becomes null once
             * getConnectedFieldBuilder moves the value into connectedBuilder_.
             */
            private Connected connected_ = Connected.getDefaultInstance();
            private com.google.protobuf.SingleFieldBuilder<
                    Connected, Connected.ConnectedBuilder, ConnectedOrBuilder> connectedBuilder_;

            /**
             * Builds the given builder at once, so later edits to that builder do not reach this
             * Status. The presence bit is raised in both storage branches.
             */
            public StatusBuilder setConnected(
                    Connected.ConnectedBuilder builderForValue) {
                if (connectedBuilder_ == null) {
                    connected_ = builderForValue.build();
                    onChanged();
                } else {
                    connectedBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000001;
                return this;
            }

            /**
             * If the field is already set to a non-default value, the two are merged field by
             * field; otherwise value is adopted as is. Example: a current timestamp 3 merged with
             * a value holding timestamp 9 gives 9, while a value with no timestamp keeps 3.
             * Merging the default instance still marks the field present.
             */
            public StatusBuilder mergeConnected(Connected value) {
                if (connectedBuilder_ == null) {
                    if (((bitField0_ & 0x00000001) == 0x00000001) &&
                            connected_ != Connected.getDefaultInstance()) {
                        connected_ =
                                Connected.newBuilder(connected_).mergeFrom(value).buildPartial();
                    } else {
                        connected_ = value;
                    }
                    onChanged();
                } else {
                    connectedBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000001;
                return this;
            }

            /**
             * Creates the field builder on first call from the current plain value, links it to
             * this builder through getParentForChildren so nested edits mark this builder changed,
             * and passes isClean so the new field builder starts with this builder's change state.
             * The plain reference is then cleared so only one storage form stays live.
             */
            private com.google.protobuf.SingleFieldBuilder<
                    Connected, Connected.ConnectedBuilder, ConnectedOrBuilder>
            getConnectedFieldBuilder() {
                if (connectedBuilder_ == null) {
                    connectedBuilder_ = new com.google.protobuf.SingleFieldBuilder<
                            Connected, Connected.ConnectedBuilder, ConnectedOrBuilder>(
                            connected_,
                            getParentForChildren(),
                            isClean());
                    connected_ = null;
                }
                return connectedBuilder_;
            }

            /**
             * Plain storage for field 2, with the same two-form rule as connected_.
             */
            private Hangup hangup_ = Hangup.getDefaultInstance();
            private com.google.protobuf.SingleFieldBuilder<
                    Hangup, Hangup.HangupBuilder, HangupOrBuilder> hangupBuilder_;

            /**
             * Builds the supplied Hangup builder immediately and marks field 2 present.
             */
            public StatusBuilder setHangup(
                    Hangup.HangupBuilder builderForValue) {
                if (hangupBuilder_ == null) {
                    hangup_ = builderForValue.build();
                    onChanged();
                } else {
                    hangupBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000002;
                return this;
            }

            /**
             * Merges into an existing non-default Hangup, or takes value directly when the field
             * is unset or still default; either way bit 0x2 is raised afterwards.
             */
            public StatusBuilder mergeHangup(Hangup value) {
                if (hangupBuilder_ == null) {
                    if (((bitField0_ & 0x00000002) == 0x00000002) &&
                            hangup_ != Hangup.getDefaultInstance()) {
                        hangup_ =
                                Hangup.newBuilder(hangup_).mergeFrom(value).buildPartial();
                    } else {
                        hangup_ = value;
                    }
                    onChanged();
                } else {
                    hangupBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000002;
                return this;
            }

            /**
             * Moves hangup_ into a lazily created field builder tied to this builder, then nulls
             * the plain reference.
             */
            private com.google.protobuf.SingleFieldBuilder<
                    Hangup, Hangup.HangupBuilder, HangupOrBuilder>
            getHangupFieldBuilder() {
                if (hangupBuilder_ == null) {
                    hangupBuilder_ = new com.google.protobuf.SingleFieldBuilder<
                            Hangup, Hangup.HangupBuilder, HangupOrBuilder>(
                            hangup_,
                            getParentForChildren(),
                            isClean());
                    hangup_ = null;
                }
                return hangupBuilder_;
            }

            /**
             * Plain storage for field 3, following the same rule as the other two nested fields.
             */
            private VideoStreamingStatus videoStreamingStatus_ = VideoStreamingStatus.getDefaultInstance();
            private com.google.protobuf.SingleFieldBuilder<
                    VideoStreamingStatus, VideoStreamingStatus.VideoStreamingStatusBuilder, VideoStreamingStatusOrBuilder> videoStreamingStatusBuilder_;

            /**
             * Builds the supplied builder at once, copying both its timestamp and enabled state,
             * and marks field 3 present.
             */
            public StatusBuilder setVideoStreamingStatus(
                    VideoStreamingStatus.VideoStreamingStatusBuilder builderForValue) {
                if (videoStreamingStatusBuilder_ == null) {
                    videoStreamingStatus_ = builderForValue.build();
                    onChanged();
                } else {
                    videoStreamingStatusBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000004;
                return this;
            }

            /**
             * Merges field by field when a non-default value is already present. Example: an
             * existing enabled true with timestamp 10, merged with a value holding only timestamp
             * 20, gives enabled true and timestamp 20.
             */
            public StatusBuilder mergeVideoStreamingStatus(VideoStreamingStatus value) {
                if (videoStreamingStatusBuilder_ == null) {
                    if (((bitField0_ & 0x00000004) == 0x00000004) &&
                            videoStreamingStatus_ != VideoStreamingStatus.getDefaultInstance()) {
                        videoStreamingStatus_ =
                                VideoStreamingStatus.newBuilder(videoStreamingStatus_).mergeFrom(value).buildPartial();
                    } else {
                        videoStreamingStatus_ = value;
                    }
                    onChanged();
                } else {
                    videoStreamingStatusBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000004;
                return this;
            }

            /**
             * Creates the field builder for field 3 from the current value on first call and nulls
             * videoStreamingStatus_, so later reads and builds use the field builder.
             */
            private com.google.protobuf.SingleFieldBuilder<
                    VideoStreamingStatus, VideoStreamingStatus.VideoStreamingStatusBuilder, VideoStreamingStatusOrBuilder>
            getVideoStreamingStatusFieldBuilder() {
                if (videoStreamingStatusBuilder_ == null) {
                    videoStreamingStatusBuilder_ = new com.google.protobuf.SingleFieldBuilder<
                            VideoStreamingStatus, VideoStreamingStatus.VideoStreamingStatusBuilder, VideoStreamingStatusOrBuilder>(
                            videoStreamingStatus_,
                            getParentForChildren(),
                            isClean());
                    videoStreamingStatus_ = null;
                }
                return videoStreamingStatusBuilder_;
            }
        }

        static {
            // Default Status: no bits set, all three nested fields at their default instances,
            // serialized size 0.
            defaultInstance = new Status(true);
            defaultInstance.initFields();
        }
    }

    /**
     * Descriptors and accessor tables shared by all four message types; they stay null until the
     * assigner in the static block below sets them, and internalGetFieldAccessorTable and
     * getDescriptorForType read them from then on.
     */
    private static Descriptors.Descriptor
            connectedDescriptor;
    private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable connectedFieldAccessorTable;
    private static Descriptors.Descriptor
            hangupDescriptor;
    private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable hangupFieldAccessorTable;
    private static Descriptors.Descriptor
            videoStreamingStatusDescriptor;
    private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable videoStreamingStatusFieldAccessorTable;
    private static Descriptors.Descriptor
            statusDescriptor;
    private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable statusFieldAccessorTable;

    /**
     * Returns the file descriptor that the static block sets once when this class initializes.
     */
    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor
            descriptor;

    static {
        // Serialized descriptor content handed to the library call at the end of this block, which
        // builds the file descriptor from it.
        String[] descriptorData = {""};
        // The library calls this back with the built file descriptor. root is stored first because
        // the lines after it read it back through getDescriptor(); the message indexes 0 to 3 must
        // follow the order in which the four types are declared in that descriptor.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public com.google.protobuf.ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        descriptor = root;
                        connectedDescriptor =
                                getDescriptor().getMessageTypes().get(0);
                        // Each accessor table pairs a message descriptor with one Java property
                        // name per field, in field order; ensureFieldAccessorsInitialized later
                        // uses those names to find the matching accessor methods reflectively.
                        connectedFieldAccessorTable = new
                                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                                connectedDescriptor,
                                new String[]{""});
                        hangupDescriptor =
                                getDescriptor().getMessageTypes().get(1);
                        hangupFieldAccessorTable = new
                                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                                hangupDescriptor,
                                new String[]{""});
                        videoStreamingStatusDescriptor =
                                getDescriptor().getMessageTypes().get(2);
                        // Two names here, one for each of VideoStreamingStatus's two fields.
                        videoStreamingStatusFieldAccessorTable = new
                                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                                videoStreamingStatusDescriptor,
                                new String[]{"", "Enabled"});
                        statusDescriptor =
                                getDescriptor().getMessageTypes().get(3);
                        // Three names, one for each nested field of Status, in field-number order.
                        statusFieldAccessorTable = new
                                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                                statusDescriptor,
                                new String[]{"Connected", "Hangup", "VideoStreamingStatus"});
                        // Returning null tells the library that no extension registry is needed to
                        // finish building this descriptor.
                        return null;
                    }
                };
        // Builds the file descriptor with an empty dependency array, then invokes the assigner
        // above, which fills every static descriptor and accessor table in this class.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
                descriptorData, new Descriptors.FileDescriptor[]{
                }, assigner);
    }
}
