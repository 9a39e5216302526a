// Stand-in for Minecraft's camera perspectives.
package net.minecraft.client;

public enum CameraType {
    /**
     * Lacks vanilla's THIRD_PERSON_FRONT.
     */
    FIRST_PERSON, THIRD_PERSON_BACK;

    public boolean isFirstPerson() { return this == FIRST_PERSON; }
}
