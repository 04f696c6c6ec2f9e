package pl.bribelor.client;

import java.util.List;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;

import pl.bribelor.TestWorld;

/** A TestWorld with the stand-in client joined as one survival player, plus player-like input. */
class Client {
    final TestWorld w = new TestWorld();
    final ServerPlayer player;
    final Minecraft mc = Minecraft.getInstance();

    Client(double x, double z, Item held) {
        player = w.player("Client", x, z, held);
        // A static outlives a test, so it is cleared here to keep an earlier test's target from
        // carrying over.
        LyingTreeChopper.target = null;
        mc.join(player);
    }

    /** Server tick, then client tick, n times. */
    void tick(int n) {
        for (int i = 0; i < n; i++) {
            w.server.tickServer();
            mc.tick();
        }
    }

    /** Turns the player to look at a point. */
    void lookAt(Vec3 at) {
        Vec3 d = at.subtract(player.getEyePosition());
        // Yaw 0 faces +z and -90 faces +x, hence atan2(-x, z).
        player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        // Positive pitch looks down, so the rise angle is negated.
        player.setXRot((float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
    }

    /** Opens the mod's config screen from Mod Menu's screen (the parent). */
    void openConfig(Screen parent) {
        ModMenuApi.openConfigScreen(parent);
    }

    /** The open screen's widgets of one kind, in the order it added them. */
    <T extends AbstractWidget> List<T> widgets(Class<T> type) {
        return mc.gui.screen().children().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** A left click on the widget's left edge, halfway down. */
    void click(AbstractWidget widget) {
        // On a slider this x is the left end, its lowest value.
        mc.gui.screen().mouseClicked(widget.getX(), widget.getY() + 10);
    }
}
