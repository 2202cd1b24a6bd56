package api;

/** Marker for a parcel form that carries a sign-in outcome (SignInPayload, SignInResult). */
public interface Outcome {
}
