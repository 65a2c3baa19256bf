package com.nearme.sync.model;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

public final class CredentialEntity
{
    private static Descriptors.FileDescriptor descriptor;
    private static Descriptors.Descriptor internal_static_com_nearme_sync_model_Credentials_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_com_nearme_sync_model_Credentials_fieldAccessorTable;

    static
    {
        String[] descriptorData = {"\n\u0016CredentialEntity.proto\u0012\u0015com.nearme.sync.model\"C\n\u000bCredentials\u0012\u000e\n\u0006userid\u0018\u0001 \u0002(\t\u0012\u0010\n\bpassword\u0018\u0002 \u0002(\t\u0012\u0012\n\nverifycode\u0018\u0003 \u0002(\tB)\n\u0015com.nearme.sync.modelB\u0010CredentialEntity"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner()
        {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root)
            {
                CredentialEntity.descriptor = root;
                CredentialEntity.internal_static_com_nearme_sync_model_Credentials_descriptor = (Descriptors.Descriptor) CredentialEntity.getDescriptor()
                        .getMessageTypes().get(0);
                CredentialEntity.internal_static_com_nearme_sync_model_Credentials_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
                        CredentialEntity.internal_static_com_nearme_sync_model_Credentials_descriptor,
                        new String[]{"Userid", "Password", "Verifycode"},
                        CredentialEntity.Credentials.class, CredentialEntity.Credentials.Builder.class);
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0],
                assigner);
    }

    private CredentialEntity()
    {
    }

    public static void registerAllExtensions(ExtensionRegistry registry)
    {
    }

    public static Descriptors.FileDescriptor getDescriptor()
    {
        return descriptor;
    }

    public static final class Credentials extends GeneratedMessage
            implements CredentialEntity.CredentialsOrBuilder
    {
        private Credentials(boolean noInit)
        {
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        private static final CredentialEntity.Credentials defaultInstance = new CredentialEntity.Credentials(true);
        private int bitField0_;
        public static final int USERID_FIELD_NUMBER = 1;
        private java.lang.Object userid_;
        public static final int PASSWORD_FIELD_NUMBER = 2;
        private java.lang.Object password_;
        public static final int VERIFYCODE_FIELD_NUMBER = 3;
        private java.lang.Object verifycode_;
        private byte memoizedIsInitialized;
        private int memoizedSerializedSize;
        private static final long serialVersionUID = 0L;

        private Credentials(CredentialEntity.Credentials.Builder builder)
        {
            super(builder);
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        private void initFields()
        {
            this.userid_ = "";
            this.password_ = "";
            this.verifycode_ = "";
        }

        public static CredentialEntity.Credentials getDefaultInstance()
        {
            return defaultInstance;
        }

        public CredentialEntity.Credentials getDefaultInstanceForType()
        {
            return defaultInstance;
        }

        public static final Descriptors.Descriptor getDescriptor()
        {
            return CredentialEntity.internal_static_com_nearme_sync_model_Credentials_descriptor;
        }

        protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
        {
            return CredentialEntity.internal_static_com_nearme_sync_model_Credentials_fieldAccessorTable;
        }

        public boolean hasUserid()
        {
            return (this.bitField0_ & 0x1) == 1;
        }

        public String getUserid()
        {
            Object ref = this.userid_;
            if ((ref instanceof String))
            {
                return ((String) ref);
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs))
            {
                this.userid_ = s;
            }
            return s;
        }

        private ByteString getUseridBytes()
        {
            Object ref = this.userid_;
            if ((ref instanceof String))
            {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.userid_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        public boolean hasPassword()
        {
            return (this.bitField0_ & 0x2) == 2;
        }

        public String getPassword()
        {
            Object ref = this.password_;
            if ((ref instanceof String))
            {
                return ((String) ref);
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs))
            {
                this.password_ = s;
            }
            return s;
        }

        private ByteString getPasswordBytes()
        {
            Object ref = this.password_;
            if ((ref instanceof String))
            {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.password_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        public boolean hasVerifycode()
        {
            return (this.bitField0_ & 0x4) == 4;
        }

        public String getVerifycode()
        {
            Object ref = this.verifycode_;
            if ((ref instanceof String))
            {
                return ((String) ref);
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs))
            {
                this.verifycode_ = s;
            }
            return s;
        }

        private ByteString getVerifycodeBytes()
        {
            Object ref = this.verifycode_;
            if ((ref instanceof String))
            {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.verifycode_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        public final boolean isInitialized()
        {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != -1)
            {
                return isInitialized == 1;
            }
            if (!hasUserid())
            {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!hasPassword())
            {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!hasVerifycode())
            {
                this.memoizedIsInitialized = 0;
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output)
                throws IOException
        {
            getSerializedSize();
            if ((this.bitField0_ & 0x1) == 1)
            {
                output.writeBytes(1, getUseridBytes());
            }
            if ((this.bitField0_ & 0x2) == 2)
            {
                output.writeBytes(2, getPasswordBytes());
            }
            if ((this.bitField0_ & 0x4) == 4)
            {
                output.writeBytes(3, getVerifycodeBytes());
            }
            getUnknownFields().writeTo(output);
        }

        public int getSerializedSize()
        {
            int size = this.memoizedSerializedSize;
            if (size != -1)
            {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 0x1) == 1)
            {
                size += CodedOutputStream.computeBytesSize(1, getUseridBytes());
            }
            if ((this.bitField0_ & 0x2) == 2)
            {
                size += CodedOutputStream.computeBytesSize(2, getPasswordBytes());
            }
            if ((this.bitField0_ & 0x4) == 4)
            {
                size += CodedOutputStream.computeBytesSize(3, getVerifycodeBytes());
            }
            size += getUnknownFields().getSerializedSize();
            this.memoizedSerializedSize = size;
            return size;
        }

        protected Object writeReplace()
                throws ObjectStreamException
        {
            return super.writeReplace();
        }

        public static CredentialEntity.Credentials parseFrom(ByteString data)
                throws InvalidProtocolBufferException
        {
            return ((CredentialEntity.Credentials.Builder) newBuilder().mergeFrom(data)).buildParsed();
        }

        public static CredentialEntity.Credentials parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return ((CredentialEntity.Credentials.Builder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static CredentialEntity.Credentials parseFrom(byte[] data)
                throws InvalidProtocolBufferException
        {
            return ((CredentialEntity.Credentials.Builder) newBuilder().mergeFrom(data)).buildParsed();
        }

        public static CredentialEntity.Credentials parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return ((CredentialEntity.Credentials.Builder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
        }

        public static CredentialEntity.Credentials parseFrom(InputStream input)
                throws IOException
        {
            return ((CredentialEntity.Credentials.Builder) newBuilder().mergeFrom(input)).buildParsed();
        }

        public static CredentialEntity.Credentials parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return ((CredentialEntity.Credentials.Builder) newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
        }

        public static CredentialEntity.Credentials parseDelimitedFrom(InputStream input)
                throws IOException
        {
            CredentialEntity.Credentials.Builder builder = newBuilder();
            return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
        }

        public static CredentialEntity.Credentials parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            CredentialEntity.Credentials.Builder builder = newBuilder();
            return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
        }

        public static CredentialEntity.Credentials parseFrom(CodedInputStream input)
                throws IOException
        {
            return ((CredentialEntity.Credentials.Builder) newBuilder().mergeFrom(input)).buildParsed();
        }

        public static CredentialEntity.Credentials parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
        }

        public static CredentialEntity.Credentials.Builder newBuilder()
        {
            return CredentialEntity.Credentials.Builder.create();
        }

        public CredentialEntity.Credentials.Builder newBuilderForType()
        {
            return newBuilder();
        }

        public static CredentialEntity.Credentials.Builder newBuilder(CredentialEntity.Credentials prototype)
        {
            return newBuilder().mergeFrom(prototype);
        }

        public CredentialEntity.Credentials.Builder toBuilder()
        {
            return newBuilder(this);
        }

        protected CredentialEntity.Credentials.Builder newBuilderForType(GeneratedMessage.BuilderParent parent)
        {
            CredentialEntity.Credentials.Builder builder = new CredentialEntity.Credentials.Builder(parent);
            return builder;
        }

        static
        {
            defaultInstance.initFields();
        }

        public static final class Builder extends GeneratedMessage.Builder<CredentialEntity.Credentials.Builder>
                implements CredentialEntity.CredentialsOrBuilder
        {
            private int bitField0_;
            private java.lang.Object userid_;
            private java.lang.Object password_;
            private java.lang.Object verifycode_;

            public static final Descriptors.Descriptor getDescriptor()
            {
                return CredentialEntity.internal_static_com_nearme_sync_model_Credentials_descriptor;
            }

            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
            {
                return CredentialEntity.internal_static_com_nearme_sync_model_Credentials_fieldAccessorTable;
            }

            private Builder()
            {
                this.userid_ = "";
                this.password_ = "";
                this.verifycode_ = "";

                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessage.BuilderParent parent)
            {
                super(parent);
                this.userid_ = "";
                this.password_ = "";
                this.verifycode_ = "";

                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization()
            {
                if (CredentialEntity.Credentials.alwaysUseFieldBuilders)
                {
                }
            }

            private static CredentialEntity.Credentials.Builder create()
            {
                return new CredentialEntity.Credentials.Builder();
            }

            public CredentialEntity.Credentials.Builder clear()
            {
                super.clear();
                this.userid_ = "";
                this.bitField0_ &= -2;
                this.password_ = "";
                this.bitField0_ &= -3;
                this.verifycode_ = "";
                this.bitField0_ &= -5;
                return this;
            }

            public CredentialEntity.Credentials.Builder clone()
            {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType()
            {
                return CredentialEntity.Credentials.getDescriptor();
            }

            public CredentialEntity.Credentials getDefaultInstanceForType()
            {
                return CredentialEntity.Credentials.getDefaultInstance();
            }

            public CredentialEntity.Credentials build()
            {
                CredentialEntity.Credentials result = buildPartial();
                if (!result.isInitialized())
                {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            private CredentialEntity.Credentials buildParsed()
                    throws InvalidProtocolBufferException
            {
                CredentialEntity.Credentials result = buildPartial();
                if (!result.isInitialized())
                {
                    throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
                }
                return result;
            }

            public CredentialEntity.Credentials buildPartial()
            {
                CredentialEntity.Credentials result = new CredentialEntity.Credentials(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 0x1) == 1)
                {
                    to_bitField0_ |= 1;
                }
                result.userid_ = this.userid_;
                if ((from_bitField0_ & 0x2) == 2)
                {
                    to_bitField0_ |= 2;
                }
                result.password_ = this.password_;
                if ((from_bitField0_ & 0x4) == 4)
                {
                    to_bitField0_ |= 4;
                }
                result.verifycode_ = this.verifycode_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public CredentialEntity.Credentials.Builder mergeFrom(Message other)
            {
                if ((other instanceof CredentialEntity.Credentials))
                {
                    return mergeFrom((CredentialEntity.Credentials) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public CredentialEntity.Credentials.Builder mergeFrom(CredentialEntity.Credentials other)
            {
                if (other == CredentialEntity.Credentials.getDefaultInstance())
                {
                    return this;
                }
                if (other.hasUserid())
                {
                    setUserid(other.getUserid());
                }
                if (other.hasPassword())
                {
                    setPassword(other.getPassword());
                }
                if (other.hasVerifycode())
                {
                    setVerifycode(other.getVerifycode());
                }
                mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            public final boolean isInitialized()
            {
                if (!hasUserid())
                {
                    return false;
                }
                if (!hasPassword())
                {
                    return false;
                }
                if (!hasVerifycode())
                {
                    return false;
                }
                return true;
            }

            public CredentialEntity.Credentials.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException
            {
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(getUnknownFields());
                while (true)
                {
                    int tag = input.readTag();
                    switch (tag)
                    {
                        case 0:
                            setUnknownFields(unknownFields.build());
                            onChanged();
                            return this;
                        case 10:
                            this.bitField0_ |= 1;
                            this.userid_ = input.readBytes();
                            break;
                        case 18:
                            this.bitField0_ |= 2;
                            this.password_ = input.readBytes();
                            break;
                        case 26:
                            this.bitField0_ |= 4;
                            this.verifycode_ = input.readBytes();
                            break;
                        default:
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag))
                            {
                                setUnknownFields(unknownFields.build());
                                onChanged();
                                return this;
                            }
                            break;
                    }
                }
            }

            public boolean hasUserid()
            {
                return (this.bitField0_ & 0x1) == 1;
            }

            public String getUserid()
            {
                Object ref = this.userid_;
                if (!(ref instanceof String))
                {
                    String s = ((ByteString) ref).toStringUtf8();
                    this.userid_ = s;
                    return s;
                }
                return (String) ref;
            }

            public CredentialEntity.Credentials.Builder setUserid(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 1;
                this.userid_ = value;
                onChanged();
                return this;
            }

            public CredentialEntity.Credentials.Builder clearUserid()
            {
                this.bitField0_ &= -2;
                this.userid_ = CredentialEntity.Credentials.getDefaultInstance().getUserid();
                onChanged();
                return this;
            }

            void setUserid(ByteString value)
            {
                this.bitField0_ |= 1;
                this.userid_ = value;
                onChanged();
            }

            public boolean hasPassword()
            {
                return (this.bitField0_ & 0x2) == 2;
            }

            public String getPassword()
            {
                Object ref = this.password_;
                if (!(ref instanceof String))
                {
                    String s = ((ByteString) ref).toStringUtf8();
                    this.password_ = s;
                    return s;
                }
                return (String) ref;
            }

            public CredentialEntity.Credentials.Builder setPassword(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 2;
                this.password_ = value;
                onChanged();
                return this;
            }

            public CredentialEntity.Credentials.Builder clearPassword()
            {
                this.bitField0_ &= -3;
                this.password_ = CredentialEntity.Credentials.getDefaultInstance().getPassword();
                onChanged();
                return this;
            }

            void setPassword(ByteString value)
            {
                this.bitField0_ |= 2;
                this.password_ = value;
                onChanged();
            }

            public boolean hasVerifycode()
            {
                return (this.bitField0_ & 0x4) == 4;
            }

            public String getVerifycode()
            {
                Object ref = this.verifycode_;
                if (!(ref instanceof String))
                {
                    String s = ((ByteString) ref).toStringUtf8();
                    this.verifycode_ = s;
                    return s;
                }
                return (String) ref;
            }

            public CredentialEntity.Credentials.Builder setVerifycode(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 4;
                this.verifycode_ = value;
                onChanged();
                return this;
            }

            public CredentialEntity.Credentials.Builder clearVerifycode()
            {
                this.bitField0_ &= -5;
                this.verifycode_ = CredentialEntity.Credentials.getDefaultInstance().getVerifycode();
                onChanged();
                return this;
            }

            void setVerifycode(ByteString value)
            {
                this.bitField0_ |= 4;
                this.verifycode_ = value;
                onChanged();
            }
        }
    }

    public static abstract interface CredentialsOrBuilder extends MessageOrBuilder
    {
        public abstract boolean hasUserid();

        public abstract String getUserid();

        public abstract boolean hasPassword();

        public abstract String getPassword();

        public abstract boolean hasVerifycode();

        public abstract String getVerifycode();
    }

}
