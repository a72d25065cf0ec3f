package json;

/**
 * The name the newer model classes use for {@link JsonSerializer}.
 */
public interface JsonSerializer2<T> extends JsonSerializer<T> {
}
