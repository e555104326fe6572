package i2;

/** Stand-in for Play services' OnFailureListener. */
public interface f_2 {
    void onFailure(Exception exception);
}
