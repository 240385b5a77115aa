/*
 * Reports the platform target as the fixed name "neoforge" through one static method.
 */
package architectury_inject_rocketgamemods_common_4b785b635d90495caf8b0656bd01ae8f_1f14ca9c69b125505392c21870303e80d1213837dcb8bc4c63ae52d6af5a13ddrgp_client102devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
