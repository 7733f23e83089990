// Stand-in for the launcher (what Forge's mod launcher does for Mixin), a plain stand-in written for this project.
package standin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

/** Names the stand-in Mixin service to Mixin's service loader. */
public class StandinMixinBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() { return "Standin"; }

    @Override
    public String getServiceClassName() { return StandinMixinService.class.getName(); }

    @Override
    public void bootstrap() {}
}
