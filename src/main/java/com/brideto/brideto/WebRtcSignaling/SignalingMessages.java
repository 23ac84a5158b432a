package com.brideto.brideto.WebRtcSignaling;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.b0;
import com.google.protobuf.s;
import com.google.protobuf.w;

import java.io.IOException;

public final class SignalingMessages {

    public interface ConnectedOrBuilder
            extends com.google.protobuf.v {
    }

    public static final class Connected extends
            com.google.protobuf.l_2 implements ConnectedOrBuilder {
        // Use Connected.newBuilder() to construct.
        private Connected(com.google.protobuf.l_2.a<?> builder) {
            super(builder);
            this.unknownFields = builder.b();
        }

        private Connected(boolean noInit) {
            this.unknownFields = b0.c();
        }

        private static final Connected defaultInstance;

        public static Connected getDefaultInstance() {
            return defaultInstance;
        }

        public Connected a() {
            return defaultInstance;
        }

        private final b0 unknownFields;

        @Override
        public final b0 b() {
            return this.unknownFields;
        }

        private Connected(
                com.google.protobuf.e_2 input,
                com.google.protobuf.i_2 extensionRegistry)
                throws InvalidProtocolBufferException {
            initFields();
            b0.b unknownFields =
                    b0.i();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.v();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!a(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 8: {
                            bitField0_ |= 0x00000001;
                            timestamp_ = input.x();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.a(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e.getMessage()).a(this);
            } finally {
                this.unknownFields = unknownFields.O();
                l();
            }
        }

        public static w<Connected> PARSER =
                new com.google.protobuf.c<Connected>() {
                    public Connected a(
                            com.google.protobuf.e_2 input,
                            com.google.protobuf.i_2 extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new Connected(input, extensionRegistry);
                    }
                };

        @Override
        public w<Connected> f() {
            return PARSER;
        }

        @Override
        protected com.google.protobuf.l_2.g_2 k() {
            com.google.protobuf.l_2.g_2 table = SignalingMessages.connectedFieldAccessorTable;
            table.a(Connected.class, ConnectedBuilder.class);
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

        private byte memoizedIsInitialized = -1;

        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            memoizedIsInitialized = 1;
            return true;
        }

        public void a(CodedOutputStream output)
                throws IOException {
            h();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.c(1, timestamp_);
            }
            b().a(output);
        }

        private int memoizedSerializedSize = -1;

        public int h() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .f(1, timestamp_);
            }
            size += b().h();
            memoizedSerializedSize = size;
            return size;
        }

        public static ConnectedBuilder newBuilder() {
            return ConnectedBuilder.create();
        }

        public ConnectedBuilder e() {
            return newBuilder();
        }

        public static ConnectedBuilder newBuilder(Connected prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public ConnectedBuilder d() {
            return newBuilder(this);
        }

        @Override
        protected ConnectedBuilder a(com.google.protobuf.l_2.b parent) {
            return new ConnectedBuilder(parent);
        }

        public static final class ConnectedBuilder extends
                com.google.protobuf.l_2.a
                implements ConnectedOrBuilder {
            protected com.google.protobuf.l_2.g_2
            f() {
                com.google.protobuf.l_2.g_2 table = SignalingMessages.connectedFieldAccessorTable;
                table.a(Connected.class, ConnectedBuilder.class);
                return table;
            }

            private ConnectedBuilder() {
                maybeForceBuilderInitialization();
            }

            private ConnectedBuilder(
                    com.google.protobuf.l_2.b parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (com.google.protobuf.l_2.b_3) {
                    // no nested field builders to create
                }
            }

            private static ConnectedBuilder create() {
                return new ConnectedBuilder();
            }

            public ConnectedBuilder clone() {
                return create().mergeFrom(Q());
            }

            public Descriptors.b
            N() {
                return SignalingMessages.connectedDescriptor;
            }

            public Connected O() {
                Connected result = Q();
                if (!result.isInitialized()) {
                    throw com.google.protobuf.a.b.b(result);
                }
                return result;
            }

            public Connected Q() {
                Connected result = new Connected(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.timestamp_ = timestamp_;
                result.bitField0_ = to_bitField0_;
                i();
                return result;
            }

            public ConnectedBuilder a(s other) {
                if (other instanceof Connected) {
                    return mergeFrom((Connected) other);
                } else {
                    super.a(other);
                    return this;
                }
            }

            public ConnectedBuilder mergeFrom(Connected other) {
                if (other == Connected.getDefaultInstance()) return this;
                if (other.hasTimestamp()) {
                    setTimestamp(other.getTimestamp());
                }
                b_4(other.b());
                return this;
            }

            public ConnectedBuilder a(
                    com.google.protobuf.e_2 input,
                    com.google.protobuf.i_2 extensionRegistry)
                    throws IOException {
                Connected parsedMessage = null;
                try {
                    parsedMessage = Connected.PARSER.a(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Connected) e.a();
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

            public ConnectedBuilder setTimestamp(long value) {
                bitField0_ |= 0x00000001;
                timestamp_ = value;
                j();
                return this;
            }
        }

        static {
            defaultInstance = new Connected(true);
            defaultInstance.initFields();
        }
    }

    public interface HangupOrBuilder
            extends com.google.protobuf.v {
    }

    public static final class Hangup extends
            com.google.protobuf.l_2 implements HangupOrBuilder {
        // Use Hangup.newBuilder() to construct.
        private Hangup(com.google.protobuf.l_2.a<?> builder) {
            super(builder);
            this.unknownFields = builder.b();
        }

        private Hangup(boolean noInit) {
            this.unknownFields = b0.c();
        }

        private static final Hangup defaultInstance;

        public static Hangup getDefaultInstance() {
            return defaultInstance;
        }

        public Hangup a() {
            return defaultInstance;
        }

        private final b0 unknownFields;

        @Override
        public final b0 b() {
            return this.unknownFields;
        }

        private Hangup(
                com.google.protobuf.e_2 input,
                com.google.protobuf.i_2 extensionRegistry)
                throws InvalidProtocolBufferException {
            initFields();
            b0.b unknownFields =
                    b0.i();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.v();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!a(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 8: {
                            bitField0_ |= 0x00000001;
                            timestamp_ = input.x();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.a(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e.getMessage()).a(this);
            } finally {
                this.unknownFields = unknownFields.O();
                l();
            }
        }

        public static w<Hangup> PARSER =
                new com.google.protobuf.c<Hangup>() {
                    public Hangup a(
                            com.google.protobuf.e_2 input,
                            com.google.protobuf.i_2 extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new Hangup(input, extensionRegistry);
                    }
                };

        @Override
        public w<Hangup> f() {
            return PARSER;
        }

        @Override
        protected com.google.protobuf.l_2.g_2 k() {
            com.google.protobuf.l_2.g_2 table = SignalingMessages.hangupFieldAccessorTable;
            table.a(Hangup.class, HangupBuilder.class);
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

        private byte memoizedIsInitialized = -1;

        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            memoizedIsInitialized = 1;
            return true;
        }

        public void a(CodedOutputStream output)
                throws IOException {
            h();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.c(1, timestamp_);
            }
            b().a(output);
        }

        private int memoizedSerializedSize = -1;

        public int h() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .f(1, timestamp_);
            }
            size += b().h();
            memoizedSerializedSize = size;
            return size;
        }

        public static HangupBuilder newBuilder() {
            return HangupBuilder.create();
        }

        public HangupBuilder e() {
            return newBuilder();
        }

        public static HangupBuilder newBuilder(Hangup prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public HangupBuilder d() {
            return newBuilder(this);
        }

        @Override
        protected HangupBuilder a(com.google.protobuf.l_2.b parent) {
            return new HangupBuilder(parent);
        }

        public static final class HangupBuilder extends
                com.google.protobuf.l_2.a
                implements HangupOrBuilder {
            protected com.google.protobuf.l_2.g_2
            f() {
                com.google.protobuf.l_2.g_2 table = SignalingMessages.hangupFieldAccessorTable;
                table.a(Hangup.class, HangupBuilder.class);
                return table;
            }

            private HangupBuilder() {
                maybeForceBuilderInitialization();
            }

            private HangupBuilder(
                    com.google.protobuf.l_2.b parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (com.google.protobuf.l_2.b_3) {
                    // no nested field builders to create
                }
            }

            private static HangupBuilder create() {
                return new HangupBuilder();
            }

            public HangupBuilder clone() {
                return create().mergeFrom(Q());
            }

            public Descriptors.b
            N() {
                return SignalingMessages.hangupDescriptor;
            }

            public Hangup O() {
                Hangup result = Q();
                if (!result.isInitialized()) {
                    throw com.google.protobuf.a.b.b(result);
                }
                return result;
            }

            public Hangup Q() {
                Hangup result = new Hangup(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.timestamp_ = timestamp_;
                result.bitField0_ = to_bitField0_;
                i();
                return result;
            }

            public HangupBuilder a(s other) {
                if (other instanceof Hangup) {
                    return mergeFrom((Hangup) other);
                } else {
                    super.a(other);
                    return this;
                }
            }

            public HangupBuilder mergeFrom(Hangup other) {
                if (other == Hangup.getDefaultInstance()) return this;
                if (other.hasTimestamp()) {
                    setTimestamp(other.getTimestamp());
                }
                b_4(other.b());
                return this;
            }

            public HangupBuilder a(
                    com.google.protobuf.e_2 input,
                    com.google.protobuf.i_2 extensionRegistry)
                    throws IOException {
                Hangup parsedMessage = null;
                try {
                    parsedMessage = Hangup.PARSER.a(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Hangup) e.a();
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

            public HangupBuilder setTimestamp(long value) {
                bitField0_ |= 0x00000001;
                timestamp_ = value;
                j();
                return this;
            }
        }

        static {
            defaultInstance = new Hangup(true);
            defaultInstance.initFields();
        }
    }

    public interface VideoStreamingStatusOrBuilder
            extends com.google.protobuf.v {
    }

    public static final class VideoStreamingStatus extends
            com.google.protobuf.l_2 implements VideoStreamingStatusOrBuilder {
        // Use VideoStreamingStatus.newBuilder() to construct.
        private VideoStreamingStatus(com.google.protobuf.l_2.a<?> builder) {
            super(builder);
            this.unknownFields = builder.b();
        }

        private VideoStreamingStatus(boolean noInit) {
            this.unknownFields = b0.c();
        }

        private static final VideoStreamingStatus defaultInstance;

        public static VideoStreamingStatus getDefaultInstance() {
            return defaultInstance;
        }

        public VideoStreamingStatus a() {
            return defaultInstance;
        }

        private final b0 unknownFields;

        @Override
        public final b0 b() {
            return this.unknownFields;
        }

        private VideoStreamingStatus(
                com.google.protobuf.e_2 input,
                com.google.protobuf.i_2 extensionRegistry)
                throws InvalidProtocolBufferException {
            initFields();
            b0.b unknownFields =
                    b0.i();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.v();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!a(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 8: {
                            bitField0_ |= 0x00000001;
                            timestamp_ = input.x();
                            break;
                        }
                        case 16: {
                            bitField0_ |= 0x00000002;
                            enabled_ = input.c();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.a(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e.getMessage()).a(this);
            } finally {
                this.unknownFields = unknownFields.O();
                l();
            }
        }

        public static w<VideoStreamingStatus> PARSER =
                new com.google.protobuf.c<VideoStreamingStatus>() {
                    public VideoStreamingStatus a(
                            com.google.protobuf.e_2 input,
                            com.google.protobuf.i_2 extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new VideoStreamingStatus(input, extensionRegistry);
                    }
                };

        @Override
        public w<VideoStreamingStatus> f() {
            return PARSER;
        }

        @Override
        protected com.google.protobuf.l_2.g_2 k() {
            com.google.protobuf.l_2.g_2 table = SignalingMessages.videoStreamingStatusFieldAccessorTable;
            table.a(VideoStreamingStatus.class, VideoStreamingStatusBuilder.class);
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

        private boolean enabled_;

        public boolean hasEnabled() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        public boolean getEnabled() {
            return enabled_;
        }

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

        public void a(CodedOutputStream output)
                throws IOException {
            h();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.c(1, timestamp_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.a(2, enabled_);
            }
            b().a(output);
        }

        private int memoizedSerializedSize = -1;

        public int h() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .f(1, timestamp_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .b(2, enabled_);
            }
            size += b().h();
            memoizedSerializedSize = size;
            return size;
        }

        public static VideoStreamingStatusBuilder newBuilder() {
            return VideoStreamingStatusBuilder.create();
        }

        public VideoStreamingStatusBuilder e() {
            return newBuilder();
        }

        public static VideoStreamingStatusBuilder newBuilder(VideoStreamingStatus prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public VideoStreamingStatusBuilder d() {
            return newBuilder(this);
        }

        @Override
        protected VideoStreamingStatusBuilder a(com.google.protobuf.l_2.b parent) {
            return new VideoStreamingStatusBuilder(parent);
        }

        public static final class VideoStreamingStatusBuilder extends
                com.google.protobuf.l_2.a
                implements VideoStreamingStatusOrBuilder {
            protected com.google.protobuf.l_2.g_2
            f() {
                com.google.protobuf.l_2.g_2 table = SignalingMessages.videoStreamingStatusFieldAccessorTable;
                table.a(VideoStreamingStatus.class, VideoStreamingStatusBuilder.class);
                return table;
            }

            private VideoStreamingStatusBuilder() {
                maybeForceBuilderInitialization();
            }

            private VideoStreamingStatusBuilder(
                    com.google.protobuf.l_2.b parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (com.google.protobuf.l_2.b_3) {
                    // no nested field builders to create
                }
            }

            private static VideoStreamingStatusBuilder create() {
                return new VideoStreamingStatusBuilder();
            }

            public VideoStreamingStatusBuilder clone() {
                return create().mergeFrom(Q());
            }

            public Descriptors.b
            N() {
                return SignalingMessages.videoStreamingStatusDescriptor;
            }

            public VideoStreamingStatus O() {
                VideoStreamingStatus result = Q();
                if (!result.isInitialized()) {
                    throw com.google.protobuf.a.b.b(result);
                }
                return result;
            }

            public VideoStreamingStatus Q() {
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
                i();
                return result;
            }

            public VideoStreamingStatusBuilder a(s other) {
                if (other instanceof VideoStreamingStatus) {
                    return mergeFrom((VideoStreamingStatus) other);
                } else {
                    super.a(other);
                    return this;
                }
            }

            public VideoStreamingStatusBuilder mergeFrom(VideoStreamingStatus other) {
                if (other == VideoStreamingStatus.getDefaultInstance()) return this;
                if (other.hasTimestamp()) {
                    setTimestamp(other.getTimestamp());
                }
                if (other.hasEnabled()) {
                    setEnabled(other.getEnabled());
                }
                b_4(other.b());
                return this;
            }

            public VideoStreamingStatusBuilder a(
                    com.google.protobuf.e_2 input,
                    com.google.protobuf.i_2 extensionRegistry)
                    throws IOException {
                VideoStreamingStatus parsedMessage = null;
                try {
                    parsedMessage = VideoStreamingStatus.PARSER.a(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (VideoStreamingStatus) e.a();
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

            public VideoStreamingStatusBuilder setTimestamp(long value) {
                bitField0_ |= 0x00000001;
                timestamp_ = value;
                j();
                return this;
            }

            private boolean enabled_;

            public VideoStreamingStatusBuilder setEnabled(boolean value) {
                bitField0_ |= 0x00000002;
                enabled_ = value;
                j();
                return this;
            }
        }

        static {
            defaultInstance = new VideoStreamingStatus(true);
            defaultInstance.initFields();
        }
    }

    public interface StatusOrBuilder
            extends com.google.protobuf.v {
    }

    public static final class Status extends
            com.google.protobuf.l_2 implements StatusOrBuilder {
        // Use Status.newBuilder() to construct.
        private Status(com.google.protobuf.l_2.a<?> builder) {
            super(builder);
            this.unknownFields = builder.b();
        }

        private Status(boolean noInit) {
            this.unknownFields = b0.c();
        }

        private static final Status defaultInstance;

        public static Status getDefaultInstance() {
            return defaultInstance;
        }

        public Status a() {
            return defaultInstance;
        }

        private final b0 unknownFields;

        @Override
        public final b0 b() {
            return this.unknownFields;
        }

        private Status(
                com.google.protobuf.e_2 input,
                com.google.protobuf.i_2 extensionRegistry)
                throws InvalidProtocolBufferException {
            initFields();
            b0.b unknownFields =
                    b0.i();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.v();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!a(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 10: {
                            Connected.ConnectedBuilder subBuilder = null;
                            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                                subBuilder = connected_.d();
                            }
                            connected_ = input.a(Connected.PARSER, extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(connected_);
                                connected_ = subBuilder.Q();
                            }
                            bitField0_ |= 0x00000001;
                            break;
                        }
                        case 18: {
                            Hangup.HangupBuilder subBuilder = null;
                            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                                subBuilder = hangup_.d();
                            }
                            hangup_ = input.a(Hangup.PARSER, extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(hangup_);
                                hangup_ = subBuilder.Q();
                            }
                            bitField0_ |= 0x00000002;
                            break;
                        }
                        case 26: {
                            VideoStreamingStatus.VideoStreamingStatusBuilder subBuilder = null;
                            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                                subBuilder = videoStreamingStatus_.d();
                            }
                            videoStreamingStatus_ = input.a(VideoStreamingStatus.PARSER, extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(videoStreamingStatus_);
                                videoStreamingStatus_ = subBuilder.Q();
                            }
                            bitField0_ |= 0x00000004;
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.a(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e.getMessage()).a(this);
            } finally {
                this.unknownFields = unknownFields.O();
                l();
            }
        }

        public static w<Status> PARSER =
                new com.google.protobuf.c<Status>() {
                    public Status a(
                            com.google.protobuf.e_2 input,
                            com.google.protobuf.i_2 extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new Status(input, extensionRegistry);
                    }
                };

        @Override
        public w<Status> f() {
            return PARSER;
        }

        @Override
        protected com.google.protobuf.l_2.g_2 k() {
            com.google.protobuf.l_2.g_2 table = SignalingMessages.statusFieldAccessorTable;
            table.a(Status.class, StatusBuilder.class);
            return table;
        }

        private int bitField0_;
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

        private void initFields() {
            connected_ = Connected.getDefaultInstance();
            hangup_ = Hangup.getDefaultInstance();
            videoStreamingStatus_ = VideoStreamingStatus.getDefaultInstance();
        }

        private byte memoizedIsInitialized = -1;

        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            memoizedIsInitialized = 1;
            return true;
        }

        public void a(CodedOutputStream output)
                throws IOException {
            h();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.b(1, connected_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.b(2, hangup_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.b(3, videoStreamingStatus_);
            }
            b().a(output);
        }

        private int memoizedSerializedSize = -1;

        public int h() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .f(1, connected_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .f(2, hangup_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .f(3, videoStreamingStatus_);
            }
            size += b().h();
            memoizedSerializedSize = size;
            return size;
        }

        public static Status parseFrom(
                byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.a(data);
        }

        public static StatusBuilder newBuilder() {
            return StatusBuilder.create();
        }

        public StatusBuilder e() {
            return newBuilder();
        }

        public static StatusBuilder newBuilder(Status prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public StatusBuilder d() {
            return newBuilder(this);
        }

        @Override
        protected StatusBuilder a(com.google.protobuf.l_2.b parent) {
            return new StatusBuilder(parent);
        }

        public static final class StatusBuilder extends
                com.google.protobuf.l_2.a
                implements StatusOrBuilder {
            protected com.google.protobuf.l_2.g_2
            f() {
                com.google.protobuf.l_2.g_2 table = SignalingMessages.statusFieldAccessorTable;
                table.a(Status.class, StatusBuilder.class);
                return table;
            }

            private StatusBuilder() {
                maybeForceBuilderInitialization();
            }

            private StatusBuilder(
                    com.google.protobuf.l_2.b parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (com.google.protobuf.l_2.b_3) {
                    getConnectedFieldBuilder();
                    getHangupFieldBuilder();
                    getVideoStreamingStatusFieldBuilder();
                }
            }

            private static StatusBuilder create() {
                return new StatusBuilder();
            }

            public StatusBuilder clone() {
                return create().mergeFrom(Q());
            }

            public Descriptors.b
            N() {
                return SignalingMessages.statusDescriptor;
            }

            public Status O() {
                Status result = Q();
                if (!result.isInitialized()) {
                    throw com.google.protobuf.a.b.b(result);
                }
                return result;
            }

            public Status Q() {
                Status result = new Status(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                if (connectedBuilder_ == null) {
                    result.connected_ = connected_;
                } else {
                    result.connected_ = connectedBuilder_.b();
                }
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                if (hangupBuilder_ == null) {
                    result.hangup_ = hangup_;
                } else {
                    result.hangup_ = hangupBuilder_.b();
                }
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                if (videoStreamingStatusBuilder_ == null) {
                    result.videoStreamingStatus_ = videoStreamingStatus_;
                } else {
                    result.videoStreamingStatus_ = videoStreamingStatusBuilder_.b();
                }
                result.bitField0_ = to_bitField0_;
                i();
                return result;
            }

            public StatusBuilder a(s other) {
                if (other instanceof Status) {
                    return mergeFrom((Status) other);
                } else {
                    super.a(other);
                    return this;
                }
            }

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
                b_4(other.b());
                return this;
            }

            public StatusBuilder a(
                    com.google.protobuf.e_2 input,
                    com.google.protobuf.i_2 extensionRegistry)
                    throws IOException {
                Status parsedMessage = null;
                try {
                    parsedMessage = Status.PARSER.a(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Status) e.a();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private int bitField0_;

            private Connected connected_ = Connected.getDefaultInstance();
            private com.google.protobuf.z<
                    Connected, Connected.ConnectedBuilder, ConnectedOrBuilder> connectedBuilder_;

            public StatusBuilder setConnected(
                    Connected.ConnectedBuilder builderForValue) {
                if (connectedBuilder_ == null) {
                    connected_ = builderForValue.O();
                    j();
                } else {
                    connectedBuilder_.b(builderForValue.O());
                }
                bitField0_ |= 0x00000001;
                return this;
            }

            public StatusBuilder mergeConnected(Connected value) {
                if (connectedBuilder_ == null) {
                    if (((bitField0_ & 0x00000001) == 0x00000001) &&
                            connected_ != Connected.getDefaultInstance()) {
                        connected_ =
                                Connected.newBuilder(connected_).mergeFrom(value).Q();
                    } else {
                        connected_ = value;
                    }
                    j();
                } else {
                    connectedBuilder_.a(value);
                }
                bitField0_ |= 0x00000001;
                return this;
            }

            private com.google.protobuf.z<
                    Connected, Connected.ConnectedBuilder, ConnectedOrBuilder>
            getConnectedFieldBuilder() {
                if (connectedBuilder_ == null) {
                    connectedBuilder_ = new com.google.protobuf.z<
                            Connected, Connected.ConnectedBuilder, ConnectedOrBuilder>(
                            connected_,
                            e(),
                            g());
                    connected_ = null;
                }
                return connectedBuilder_;
            }

            private Hangup hangup_ = Hangup.getDefaultInstance();
            private com.google.protobuf.z<
                    Hangup, Hangup.HangupBuilder, HangupOrBuilder> hangupBuilder_;

            public StatusBuilder setHangup(
                    Hangup.HangupBuilder builderForValue) {
                if (hangupBuilder_ == null) {
                    hangup_ = builderForValue.O();
                    j();
                } else {
                    hangupBuilder_.b(builderForValue.O());
                }
                bitField0_ |= 0x00000002;
                return this;
            }

            public StatusBuilder mergeHangup(Hangup value) {
                if (hangupBuilder_ == null) {
                    if (((bitField0_ & 0x00000002) == 0x00000002) &&
                            hangup_ != Hangup.getDefaultInstance()) {
                        hangup_ =
                                Hangup.newBuilder(hangup_).mergeFrom(value).Q();
                    } else {
                        hangup_ = value;
                    }
                    j();
                } else {
                    hangupBuilder_.a(value);
                }
                bitField0_ |= 0x00000002;
                return this;
            }

            private com.google.protobuf.z<
                    Hangup, Hangup.HangupBuilder, HangupOrBuilder>
            getHangupFieldBuilder() {
                if (hangupBuilder_ == null) {
                    hangupBuilder_ = new com.google.protobuf.z<
                            Hangup, Hangup.HangupBuilder, HangupOrBuilder>(
                            hangup_,
                            e(),
                            g());
                    hangup_ = null;
                }
                return hangupBuilder_;
            }

            private VideoStreamingStatus videoStreamingStatus_ = VideoStreamingStatus.getDefaultInstance();
            private com.google.protobuf.z<
                    VideoStreamingStatus, VideoStreamingStatus.VideoStreamingStatusBuilder, VideoStreamingStatusOrBuilder> videoStreamingStatusBuilder_;

            public StatusBuilder setVideoStreamingStatus(
                    VideoStreamingStatus.VideoStreamingStatusBuilder builderForValue) {
                if (videoStreamingStatusBuilder_ == null) {
                    videoStreamingStatus_ = builderForValue.O();
                    j();
                } else {
                    videoStreamingStatusBuilder_.b(builderForValue.O());
                }
                bitField0_ |= 0x00000004;
                return this;
            }

            public StatusBuilder mergeVideoStreamingStatus(VideoStreamingStatus value) {
                if (videoStreamingStatusBuilder_ == null) {
                    if (((bitField0_ & 0x00000004) == 0x00000004) &&
                            videoStreamingStatus_ != VideoStreamingStatus.getDefaultInstance()) {
                        videoStreamingStatus_ =
                                VideoStreamingStatus.newBuilder(videoStreamingStatus_).mergeFrom(value).Q();
                    } else {
                        videoStreamingStatus_ = value;
                    }
                    j();
                } else {
                    videoStreamingStatusBuilder_.a(value);
                }
                bitField0_ |= 0x00000004;
                return this;
            }

            private com.google.protobuf.z<
                    VideoStreamingStatus, VideoStreamingStatus.VideoStreamingStatusBuilder, VideoStreamingStatusOrBuilder>
            getVideoStreamingStatusFieldBuilder() {
                if (videoStreamingStatusBuilder_ == null) {
                    videoStreamingStatusBuilder_ = new com.google.protobuf.z<
                            VideoStreamingStatus, VideoStreamingStatus.VideoStreamingStatusBuilder, VideoStreamingStatusOrBuilder>(
                            videoStreamingStatus_,
                            e(),
                            g());
                    videoStreamingStatus_ = null;
                }
                return videoStreamingStatusBuilder_;
            }
        }

        static {
            defaultInstance = new Status(true);
            defaultInstance.initFields();
        }
    }

    private static Descriptors.b
            connectedDescriptor;
    private static
    com.google.protobuf.l_2.g_2 connectedFieldAccessorTable;
    private static Descriptors.b
            hangupDescriptor;
    private static
    com.google.protobuf.l_2.g_2 hangupFieldAccessorTable;
    private static Descriptors.b
            videoStreamingStatusDescriptor;
    private static
    com.google.protobuf.l_2.g_2 videoStreamingStatusFieldAccessorTable;
    private static Descriptors.b
            statusDescriptor;
    private static
    com.google.protobuf.l_2.g_2 statusFieldAccessorTable;

    public static Descriptors.g_2
    getDescriptor() {
        return descriptor;
    }

    private static Descriptors.g_2
            descriptor;

    static {
        String[] descriptorData = {""};
        Descriptors.g_2.a assigner =
                new Descriptors.g_2.a() {
                    public com.google.protobuf.h_2 a(
                            Descriptors.g_2 root) {
                        descriptor = root;
                        connectedDescriptor =
                                getDescriptor().a().get(0);
                        connectedFieldAccessorTable = new
                                com.google.protobuf.l_2.g_2(
                                connectedDescriptor,
                                new String[]{""});
                        hangupDescriptor =
                                getDescriptor().a().get(1);
                        hangupFieldAccessorTable = new
                                com.google.protobuf.l_2.g_2(
                                hangupDescriptor,
                                new String[]{""});
                        videoStreamingStatusDescriptor =
                                getDescriptor().a().get(2);
                        videoStreamingStatusFieldAccessorTable = new
                                com.google.protobuf.l_2.g_2(
                                videoStreamingStatusDescriptor,
                                new String[]{"", "Enabled"});
                        statusDescriptor =
                                getDescriptor().a().get(3);
                        statusFieldAccessorTable = new
                                com.google.protobuf.l_2.g_2(
                                statusDescriptor,
                                new String[]{"Connected", "Hangup", "VideoStreamingStatus"});
                        return null;
                    }
                };
        Descriptors.g_2.a(
                descriptorData, new Descriptors.g_2[]{
                }, assigner);
    }
}
