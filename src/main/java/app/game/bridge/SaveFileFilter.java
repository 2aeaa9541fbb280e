package app.game.bridge;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Substring match, not suffix: "a.save.bak" is accepted too. The directory is ignored.
 */
public class SaveFileFilter implements FilenameFilter {
   @Override
   public boolean accept(File file, String name) {
       return name.contains(".save") || name.contains("network.json");
   }
}
