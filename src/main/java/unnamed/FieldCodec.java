package unnamed;

/**
 * A codec for one field: checks values, merges defaults with overrides, and reads and writes them.
 */
public interface FieldCodec extends Codable {

    void validateValue(Object value);

    void writeHeader(FormatOptions options);

    Object mergeValues(Object defaults, Object overrides, FormatOptions options);

    void readInto(ConfigProvider dataSource, Object target);

    void writeValue(Object value, FormatOptions options);
}
