// Stand-in for nerolandcore's LinkModuleInfo: what a mod's companion module declares about itself.
package za.co.weldedor.nerolandcore.link;

import java.util.List;

public record LinkModuleInfo(String moduleId, String version, int schemaVersion, List<String> sections,
        List<String> actionIds) {
}
