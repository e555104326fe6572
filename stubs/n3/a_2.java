package n3;

/** Stand-in for Kotlin's Function marker interface. */
public interface a_2 {
}
