// Stand-in for the game's reporter of problems met while loading data; the stand-in reports none.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {};
}
