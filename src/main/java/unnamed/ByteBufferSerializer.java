package unnamed;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferSerializer extends StdScalarSerializer {
  public ByteBufferSerializer() {
    super(ByteBuffer.class);
  }

  @Override
  public void serialize(Object object, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) {
    this.writeBuffer((ByteBuffer)object, jsonGenerator, serializerProvider);
  }

  public void writeBuffer(ByteBuffer byteBuffer, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) {
    try {
      if (byteBuffer.hasArray()) {
        int position = byteBuffer.position();
        int length = byteBuffer.limit() - position;
        byte[] bArray = byteBuffer.array();
        jsonGenerator.writeBinary(bArray, byteBuffer.arrayOffset() + position, length);
      } else {
        byteBuffer = byteBuffer.asReadOnlyBuffer();
        if (byteBuffer.position() > 0) {
          ((Buffer) byteBuffer).rewind();
        }

        InputStream stream = new ByteBufferInputStream(byteBuffer);
        int remaining = byteBuffer.remaining();
        jsonGenerator.writeBinary(stream, remaining);
        stream.close();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
