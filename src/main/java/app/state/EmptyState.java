package app.state;

/**
 * The saved state of a view without a parent state.
 */
public final class EmptyState extends CustomSavedState {
}
