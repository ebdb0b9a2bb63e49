// Stand-in for the ads consent SDK (not served). The app asks for consent on its own screen, so the
// SDK's form is never built.
package com.google.ads.consent;

public class ConsentForm {
}
