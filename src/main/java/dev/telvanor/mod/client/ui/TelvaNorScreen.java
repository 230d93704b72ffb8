/*
 * Builds and draws a tabbed voice-chat settings panel. Setup works out the panel geometry for the
 * current tab and adds the tab buttons, that tab's rows and a done button. Render then paints the
 * panel, title, tab backgrounds and row labels, and draws every drawable child last. Changes are
 * written straight into TelvaNorConfig.INSTANCE and saved. Toggles, tab clicks and finished key
 * captures open a fresh instance with the same parent and tab, so the layout and panel height are
 * rebuilt from the config. A bind button arms a capture state, and the next key or non-left mouse
 * press is stored into the matching bind.
 */
package dev.telvanor.mod.client.ui;

import dev.telvanor.mod.client.audio.MicDevices;
import dev.telvanor.mod.client.audio.MicLoopbackTest;
import dev.telvanor.mod.client.config.RoseInputBind;
import dev.telvanor.mod.client.config.TelvaNorConfig;
import dev.telvanor.mod.client.integration.TelvaNorIntegrations;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;

import org.lwjgl.glfw.GLFW;

/**
 * Настройки ROSE-VOICE: вкладки (основное / игроки / микрофон / отображение).
 *
 * <p>Переключатели подписаны сверху ({@link #addLabel}): зелёный = вкл, красный = выкл.
 * Слайдер громкости диска — {@link RoseDiscVolumeSlider}.
 */
@Environment(EnvType.CLIENT)
public final class TelvaNorScreen extends class_437 {
	/** Ширина панели. */
	private static final int PANEL_W = 440;
	/** Ширина кнопок под полями (слайдеры, кнопки bind микрофона и т.п.). */
	private static final int BTN_W = 400;
	private static final int BTN_H = 20;
	/**
	 * A control sits LABEL_H + LABEL_GAP = 15 px below its label (see controlY), which leaves 45 -
	 * 15 - 20 = 10 px before the next row's label.
	 */
	private static final int LABEL_H = 11;
	private static final int LABEL_GAP = 4;
	/** Шаг между полями (подпись + кнопка + отступ). */
	private static final int ROW = 45;
	/** Отступ кнопки «Готово» от нижнего края панели. */
	private static final int DONE_PAD = 16;
	/** Заголовок над панелью. */
	private static final class_2561 BRAND_TITLE =
			class_2561.method_43470("ROSE-VOICE").method_27695(class_124.field_1068, class_124.field_1067);
	/**
	 * The done button returns to this screen, and every reopened instance is given it again.
	 */
	private final class_437 parent;
	/**
	 * The tab is fixed for the life of an instance; switching tabs always builds a new one.
	 */
	private Tab tab = Tab.GENERAL;
	/**
	 * Non-null only while a bind button waits for input; the key and mouse handlers intercept
	 * everything until it is cleared.
	 */
	private BindTarget capturingBind;
	/**
	 * The panel geometry is set during setup and read later by render and initPlayers.
	 */
	private int panelTop;
	private int panelLeft;
	private int panelH;
	/**
	 * Assigned only when the PLAYERS tab is built, which is why render checks it for null.
	 */
	private RosePlayerListWidget playerList;
	/**
	 * Labels are collected during setup and drawn as plain text in render, separate from the
	 * widgets.
	 */
	private final List<FieldLabel> fieldLabels = new ArrayList<>();

	public TelvaNorScreen(class_437 parent) {
		super(class_2561.method_43471("text.telvanor.menu.title"));
		this.parent = parent;
	}

	/**
	 * Used by tabButton and reopen to open the screen directly on a given tab.
	 */
	public TelvaNorScreen(class_437 parent, Tab tab) {
		this(parent);
		this.tab = tab;
	}

	@Override
	protected void method_25426() {
		// Clearing first keeps a repeated setup on the same instance from drawing every label
		// twice.
		this.fieldLabels.clear();
		this.panelLeft = this.field_22789 / 2 - PANEL_W / 2;
		this.panelTop = 36;
		// Must run after panelTop is set, because the PLAYERS height is derived from panelTop.
		this.panelH = this.panelHeightForTab();
		int cx = this.field_22789 / 2;
		int tabY = panelTop + 8;
		int tabW = 104;
		int tabGap = 4;
		// 104*4 + 4*3 = 428 px, so tabStart is cx - 214 and the row fits the 440 px panel with 6
		// px to spare on each side; render repeats this arithmetic, so both places must change
		// together.
		int tabsTotal = tabW * 4 + tabGap * 3;
		int tabStart = cx - tabsTotal / 2;
		this.method_37063(this.tabButton(tabStart, tabY, tabW, Tab.GENERAL, "text.telvanor.menu.tab.general"));
		this.method_37063(this.tabButton(tabStart + tabW + tabGap, tabY, tabW, Tab.PLAYERS, "text.telvanor.menu.tab.players"));
		this.method_37063(this.tabButton(tabStart + (tabW + tabGap) * 2, tabY, tabW, Tab.MICROPHONE, "text.telvanor.menu.tab.microphone"));
		this.method_37063(this.tabButton(tabStart + (tabW + tabGap) * 3, tabY, tabW, Tab.DISPLAY, "text.telvanor.menu.tab.display"));
		// Rows start at panelTop + 38, the same contentTop offset that panelHeightForTab budgets
		// from.
		int y = tabY + 30;
		switch (this.tab) {
		case GENERAL -> this.initGeneral(cx, y);
		case PLAYERS -> this.initPlayers(cx, y);
		case MICROPHONE -> this.initMicrophone(cx, y);
		case DISPLAY -> this.initDisplay(cx, y);
		}

		// The done button's bottom edge lies DONE_PAD (16 px) above the panel's bottom edge, for
		// every tab.
		this.method_37063(class_4185.method_46430(class_2561.method_43471("text.telvanor.menu.done"),
				b -> this.field_22787.method_1507(this.parent)).method_46434(cx - BTN_W / 2, panelTop + panelH - BTN_H - DONE_PAD, BTN_W, BTN_H).method_46431());
	}

	/** Высота панели под содержимое текущей вкладки, включая кнопку «Готово». */
	private int panelHeightForTab() {
		int contentTop = 38;
		return switch (this.tab) {
		case GENERAL -> {
			// Mirrors the y steps in initGeneral: 38 + 315 + 2 + 16 = 371, plus 47 when the
			// soundpad row exists, then + 20 + 16 + 12, giving 419 px or 466 px.
			int h = contentTop + 315 + 2 + 16;
			if (TelvaNorIntegrations.hasSoundPad()) {
				h += 47;
			}
			yield h + BTN_H + DONE_PAD + 12;
		}
		// The list area is clamped to 180..300 px. For example, a screen height of 400 gives 400 -
		// 36 - 88 = 276, and adding 36 for the done button gives a panel of 312 px.
		case PLAYERS -> Math.min(300, Math.max(180, this.field_22790 - this.panelTop - 88)) + BTN_H + DONE_PAD;
		case MICROPHONE -> this.microphonePanelHeight() + BTN_H + DONE_PAD;
		// 38 + 180 + 18 + 20 + 16 = 272 px.
		case DISPLAY -> contentTop + 180 + 18 + BTN_H + DONE_PAD;
		};
	}

	/** Высота вкладки микрофона зависит от того, показаны ли поля уровней. */
	private int microphonePanelHeight() {
		// The base is 91 + 45 + 49 + 20 = 205 px, and each enabled option adds a 45 px row to
		// match the optional rows in initMicrophone. With both options on that is 295 px, plus 36
		// for the done button gives 331 px.
		int h = 91;
		h += ROW;
		if (TelvaNorConfig.INSTANCE.noiseSuppression) {
			h += ROW;
		}
		h += 49;
		if (TelvaNorConfig.INSTANCE.backgroundNoiseMute) {
			h += ROW;
		}
		return h + 20;
	}

	private class_4185 tabButton(int x, int y, int w, Tab target, String labelKey) {
		boolean active = this.tab == target;
		// The current tab's label gets different formatting. Clicking any tab, including the
		// active one, opens a new instance on that tab.
		class_2561 label = class_2561.method_43471(labelKey).method_27692(active ? class_124.field_1068 : class_124.field_1080);
		return class_4185.method_46430(label, b -> this.field_22787.method_1507(new TelvaNorScreen(this.parent, target)))
				.method_46434(x, y, w, BTN_H).method_46431();
	}

	private void initGeneral(int cx, int y) {
		addLabel(cx, y, "text.telvanor.menu.activation");
		// Cycles between PTT and VOICE and saves on every change. Any value other than VOICE is
		// labelled as push-to-talk.
		this.method_37063(class_5676.method_32606(mode -> mode == TelvaNorConfig.ActivationMode.VOICE
								? class_2561.method_43471("text.telvanor.menu.activation.voice")
								: class_2561.method_43471("text.telvanor.menu.activation.ptt"),
						TelvaNorConfig.INSTANCE.activationMode)
				.method_32624(TelvaNorConfig.ActivationMode.PTT, TelvaNorConfig.ActivationMode.VOICE)
				.method_32617(cx - BTN_W / 2, controlY(y), BTN_W, BTN_H, class_2561.method_43473(), (btn, value) -> {
					TelvaNorConfig.INSTANCE.activationMode = value;
					TelvaNorConfig.INSTANCE.save();
				}));
		y += ROW;

		addLabel(cx, y, "text.telvanor.menu.ptt_key");
		this.method_37063(this.bindButton(cx, controlY(y), BindTarget.PTT));
		y += ROW;

		addLabel(cx, y, "text.telvanor.menu.mic_mute_key");
		this.method_37063(this.bindButton(cx, controlY(y), BindTarget.MIC_MUTE));
		// The extra 2 px here is the + 2 counted in the GENERAL panel height.
		y += ROW + 2;

		// Слайдер радиуса голоса.
		addLabel(cx, y, "text.telvanor.menu.voice_radius_label");
		this.method_37063(new RoseRadiusSlider(cx - BTN_W / 2, controlY(y), BTN_W, BTN_H));
		y += ROW;

		// Слайдер громкости диска.
		addLabel(cx, y, "text.telvanor.menu.disc_volume_label");
		this.method_37063(new RoseDiscVolumeSlider(cx - BTN_W / 2, controlY(y), BTN_W, BTN_H));
		y += ROW;

		addLabel(cx, y, "text.telvanor.menu.distance_attenuation");
		this.method_37063(this.toggleButton(cx, controlY(y), TelvaNorConfig.INSTANCE.distanceAttenuation, () -> TelvaNorConfig.INSTANCE.distanceAttenuation = !TelvaNorConfig.INSTANCE.distanceAttenuation));
		y += ROW;

		addLabel(cx, y, "text.telvanor.menu.test_voice");
		// Shows whether the loopback test is running at build time. A click starts or stops it,
		// and toggleButton's reopen then refreshes the label.
		this.method_37063(this.toggleButton(cx, controlY(y), MicLoopbackTest.isRunning(), () -> {
			if (MicLoopbackTest.isRunning()) {
				MicLoopbackTest.stop();
			} else {
				MicLoopbackTest.start();
			}
		}));
		y += ROW;

		if (TelvaNorIntegrations.hasSoundPad()) {
			addLabel(cx, y, "text.telvanor.menu.soundpad");
			// The soundpad row places its controls at an explicit y. The open button spans
			// cx-200..cx-4; the bind button is centred at cx+102 with width 196, so it spans
			// cx+4..cx+200, leaving an 8 px gap in the middle.
			y += LABEL_H + LABEL_GAP;
			this.method_37063(class_4185.method_46430(class_2561.method_43471("text.telvanor.menu.soundpad.open"),
					b -> TelvaNorIntegrations.openSoundPadMenu()).method_46434(cx - BTN_W / 2, y, BTN_W / 2 - 4, BTN_H).method_46431());
			this.method_37063(this.bindButton(cx + BTN_W / 4 + 2, y, BTN_W / 2 - 4, BindTarget.SOUNDPAD_MENU));
			y += 32;
		}
	}

	private void initPlayers(int cx, int y) {
		// y is panelTop + 38 here, so listH = panelH - 48. For example, a 312 px panel gives a 264
		// px list.
		int listH = this.panelH - (y - this.panelTop) - 10;
		this.playerList = new RosePlayerListWidget(this.field_22787, BTN_W, listH, y);
		this.playerList.method_73369(BTN_W, listH, cx - BTN_W / 2, y);
		this.method_37063(this.playerList);
	}

	private void initMicrophone(int cx, int y) {
		addLabel(cx, y, "text.telvanor.menu.microphone");
		// A null microphone in the config is shown as the DEFAULT entry. A change is saved, and a
		// running loopback test is restarted so it picks up the new device.
		this.method_37063(class_5676.method_32606(
						id -> "DEFAULT".equals(id)
								? class_2561.method_43471("text.telvanor.menu.microphone.default")
								: class_2561.method_43470(shortMicName(id)),
						TelvaNorConfig.INSTANCE.microphone == null ? "DEFAULT" : TelvaNorConfig.INSTANCE.microphone)
				.method_32620(MicDevices.listMicrophones())
				.method_32617(cx - BTN_W / 2, controlY(y), BTN_W, BTN_H, class_2561.method_43473(), (btn, value) -> {
					TelvaNorConfig.INSTANCE.microphone = value;
					TelvaNorConfig.INSTANCE.save();
					if (MicLoopbackTest.isRunning()) {
						MicLoopbackTest.stop();
						MicLoopbackTest.start();
					}
				}));
		y += ROW + 8;

		addLabel(cx, y, "text.telvanor.menu.noise_suppression");
		this.method_37063(this.toggleButton(cx, controlY(y), TelvaNorConfig.INSTANCE.noiseSuppression, () -> TelvaNorConfig.INSTANCE.noiseSuppression = !TelvaNorConfig.INSTANCE.noiseSuppression));
		y += ROW;

		// This row exists only while suppression is on. The toggle reopens the screen, so the row
		// appears or disappears at once; microphonePanelHeight must follow the same condition.
		if (TelvaNorConfig.INSTANCE.noiseSuppression) {
			addLabel(cx, y, "text.telvanor.menu.noise_suppression_level");
			this.method_37063(this.strengthButton(cx, controlY(y), TelvaNorConfig.INSTANCE.noiseSuppressionStrength, v -> TelvaNorConfig.INSTANCE.noiseSuppressionStrength = v));
			y += ROW;
		}

		// Побольше воздуха перед блоком фонового шума — после шумоподавления / уровня.
		y += LABEL_GAP;

		addLabel(cx, y, "text.telvanor.menu.background_noise");
		this.method_37063(this.toggleButton(cx, controlY(y), TelvaNorConfig.INSTANCE.backgroundNoiseMute, () -> TelvaNorConfig.INSTANCE.backgroundNoiseMute = !TelvaNorConfig.INSTANCE.backgroundNoiseMute));
		y += ROW;

		if (TelvaNorConfig.INSTANCE.backgroundNoiseMute) {
			addLabel(cx, y, "text.telvanor.menu.background_noise_level");
			this.method_37063(this.strengthButton(cx, controlY(y), TelvaNorConfig.INSTANCE.backgroundNoiseStrength, v -> TelvaNorConfig.INSTANCE.backgroundNoiseStrength = v));
		}
	}

	private void initDisplay(int cx, int y) {
		addLabel(cx, y, "text.telvanor.menu.icons");
		this.method_37063(this.toggleButton(cx, controlY(y), TelvaNorConfig.INSTANCE.showIcons, () -> TelvaNorConfig.INSTANCE.showIcons = !TelvaNorConfig.INSTANCE.showIcons));
		y += ROW;

		addLabel(cx, y, "text.telvanor.menu.hud");
		this.method_37063(this.toggleButton(cx, controlY(y), TelvaNorConfig.INSTANCE.showHud, () -> TelvaNorConfig.INSTANCE.showHud = !TelvaNorConfig.INSTANCE.showHud));
		y += ROW;

		addLabel(cx, y, "text.telvanor.menu.volume_indicator");
		this.method_37063(this.toggleButton(cx, controlY(y), TelvaNorConfig.INSTANCE.showVolumeIndicator, () -> TelvaNorConfig.INSTANCE.showVolumeIndicator = !TelvaNorConfig.INSTANCE.showVolumeIndicator));
		y += ROW;

		addLabel(cx, y, "text.telvanor.menu.no_mod_icon");
		this.method_37063(this.toggleButton(cx, controlY(y), TelvaNorConfig.INSTANCE.showNoModIcon, () -> TelvaNorConfig.INSTANCE.showNoModIcon = !TelvaNorConfig.INSTANCE.showNoModIcon));
	}

	@Override
	public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
		// The extra graphics call runs only while field_1687 of the client is non-null. The
		// overlay fill then covers the whole screen after the inherited background.
		if (this.field_22787.field_1687 != null) {
			graphics.method_71278();
		}
		super.method_25420(graphics, mouseX, mouseY, delta);
		graphics.method_25294(0, 0, this.field_22789, this.field_22790, RoseUiTheme.BLUR_OVERLAY);
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
		// Order matters: panel, title, tab backgrounds, content area and labels first, then the
		// widgets on top.
		RoseUiTheme.drawPanel(graphics, this.panelLeft, this.panelTop, PANEL_W, this.panelH);
		int cx = this.field_22789 / 2;

		// Заголовок панели: большой текст над панелью, вне зоны кнопок вкладок/слайдеров.
		int titleY = this.panelTop - 14;
		int titleW = this.field_22793.method_27525(BRAND_TITLE);
		graphics.method_51448().pushMatrix();
		graphics.method_51448().translate(cx, titleY);
		graphics.method_51448().scale(1.6F, 1.6F);
		graphics.method_27535(this.field_22793, BRAND_TITLE, -titleW / 2, 0, RoseUiTheme.TITLE);
		graphics.method_51448().popMatrix();

		int tabY = this.panelTop + 8;
		int tabW = 104;
		int tabGap = 4;
		int tabsTotal = tabW * 4 + tabGap * 3;
		int tabStart = cx - tabsTotal / 2;
		RoseUiTheme.drawTabBg(graphics, tabStart, tabY, tabW, BTN_H, this.tab == Tab.GENERAL);
		RoseUiTheme.drawTabBg(graphics, tabStart + tabW + tabGap, tabY, tabW, BTN_H, this.tab == Tab.PLAYERS);
		RoseUiTheme.drawTabBg(graphics, tabStart + (tabW + tabGap) * 2, tabY, tabW, BTN_H, this.tab == Tab.MICROPHONE);
		RoseUiTheme.drawTabBg(graphics, tabStart + (tabW + tabGap) * 3, tabY, tabW, BTN_H, this.tab == Tab.DISPLAY);
		// A 1 px divider runs under the full width of the tab row.
		graphics.method_25294(tabStart, tabY + BTN_H, tabStart + tabsTotal, tabY + BTN_H + 1, RoseUiTheme.PANEL_BORDER_DIM);

		int contentX = this.panelLeft + 10;
		int contentY = tabY + BTN_H + 6;
		int contentW = PANEL_W - 20;
		// This is the panel bottom minus the content top minus a 6 px inset; the content
		// background is skipped when that leaves no height.
		int contentH = this.panelTop + this.panelH - contentY - 6;
		if (contentH > 0) {
			RoseUiTheme.drawContentBg(graphics, contentX, contentY, contentW, contentH);
		}

		for (FieldLabel label : this.fieldLabels) {
			graphics.method_27535(this.field_22793, label.text(), label.x(), label.y(), RoseUiTheme.SUBTITLE);
		}

		// Drawn at the vertical centre of the panel when the players tab has a list with no
		// entries.
		if (this.tab == Tab.PLAYERS && this.playerList != null && this.playerList.isEmpty()) {
			graphics.method_27534(this.field_22793, class_2561.method_43471("text.telvanor.menu.players.empty")
					.method_27692(class_124.field_1080), this.field_22789 / 2, this.panelTop + this.panelH / 2, 0xFF888888);
		}

		// The children are drawn here, after all the panel backgrounds, so the widgets stay
		// visible on top of them.
		for (class_364 child : this.method_25396()) {
			if (child instanceof class_4068 drawable) {
				drawable.method_25394(graphics, mouseX, mouseY, delta);
			}
		}
	}

	public boolean method_25404(class_11908 input) {
		if (this.capturingBind != null) {
			// While a capture is active, every key is consumed and none reaches the inherited
			// handler.
			int keyCode = input.comp_4795();
			// Escape cancels capture and reopens the screen without changing the stored bind.
			if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
				this.capturingBind = null;
				this.reopen();
				return true;
			}
			// Delete and Backspace store key(0) instead of themselves. key(0) is also the value
			// readSoundPadBind falls back to.
			if (keyCode == GLFW.GLFW_KEY_DELETE || keyCode == GLFW.GLFW_KEY_BACKSPACE) {
				setBind(this.capturingBind, RoseInputBind.key(0));
				finishCapture();
				return true;
			}
			setBind(this.capturingBind, RoseInputBind.key(keyCode));
			finishCapture();
			return true;
		}
		return super.method_25404(input);
	}

	public boolean method_25402(class_11909 click, boolean doubled) {
		if (this.capturingBind != null) {
			// Any other button, for example button 1, is stored as mouse(1).
			int button = click.method_74245();
			// The left button can never become a bind. Its clicks are swallowed and capture keeps
			// listening, so other widgets don't react to it meanwhile.
			if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
				return true;
			}
			setBind(this.capturingBind, RoseInputBind.mouse(button));
			finishCapture();
			return true;
		}
		return super.method_25402(click, doubled);
	}

	public void method_25419() {
		// Closing the screen drops any pending capture so it cannot outlive the screen.
		this.capturingBind = null;
		super.method_25419();
	}

	public boolean method_25421() {
		return false;
	}

	/**
	 * Labels share the control column's left edge, cx - 200.
	 */
	private void addLabel(int cx, int y, String labelKey) {
		this.fieldLabels.add(new FieldLabel(cx - BTN_W / 2, y,
				class_2561.method_43471(labelKey).method_27692(class_124.field_1080)));
	}

	/**
	 * For example, a label at y 74 puts its control at 74 + 11 + 4 = 89.
	 */
	private static int controlY(int labelY) {
		return labelY + LABEL_H + LABEL_GAP;
	}

	private class_4185 bindButton(int cx, int y, BindTarget target) {
		return this.bindButton(cx, y, BTN_W, target);
	}

	/**
	 * The x argument is the button's centre, so the left edge is cx - width/2. The label shows the
	 * bound input's display name, prefixed with the soundpad key caption for that target.
	 */
	private class_4185 bindButton(int cx, int y, int width, BindTarget target) {
		RoseInputBind bind = this.getBind(target);
		class_2561 name = RoseInputBind.displayName(bind);
		class_2561 label = target == BindTarget.SOUNDPAD_MENU
				? class_2561.method_43471("text.telvanor.menu.soundpad_key")
						.method_10852(class_2561.method_43470(": ")).method_10852(name)
				: name;
		return class_4185.method_46430(label, b -> {
			// The click only arms the capture and shows a listening label; nothing is stored until
			// the next key or non-left mouse press.
			this.capturingBind = target;
			b.method_25355(class_2561.method_43471("text.telvanor.menu.bind_listening"));
		}).method_46434(cx - width / 2, y, width, BTN_H).method_46431();
	}

	/**
	 * Any target other than SOUNDPAD_MENU and PTT resolves to the mic-mute bind; setBind uses the
	 * same split.
	 */
	private RoseInputBind getBind(BindTarget target) {
		if (target == BindTarget.SOUNDPAD_MENU) {
			return readSoundPadBind();
		}
		return target == BindTarget.PTT
				? TelvaNorConfig.INSTANCE.pttBind : TelvaNorConfig.INSTANCE.micMuteBind;
	}

	private void setBind(BindTarget target, RoseInputBind bind) {
		if (target == BindTarget.SOUNDPAD_MENU) {
			writeSoundPadBind(bind);
		} else if (target == BindTarget.PTT) {
			TelvaNorConfig.INSTANCE.pttBind = bind;
		} else {
			TelvaNorConfig.INSTANCE.micMuteBind = bind;
		}
	}

	private void finishCapture() {
		// The capture is cleared before reopening so the new instance, and any later input, are
		// not treated as still capturing.
		BindTarget target = this.capturingBind;
		this.capturingBind = null;
		// The soundpad bind is stored through the hooks class, not TelvaNorConfig, so only the
		// PTT and mic-mute targets save the config here.
		if (target != BindTarget.SOUNDPAD_MENU) {
			TelvaNorConfig.INSTANCE.save();
		}
		this.reopen();
	}

	private static RoseInputBind readSoundPadBind() {
		try {
			// The hook class is looked up by name at call time. If it or its static getter cannot
			// be found or invoked, or the getter returns something other than a RoseInputBind,
			// key(0) is returned.
			Class<?> hooks = Class.forName("dev.telvanor.soundpad.TelvaNorSoundPadHooks");
			Object value = hooks.getMethod("getOpenMenuBind").invoke(null);
			if (value instanceof RoseInputBind bind) {
				return bind;
			}
		} catch (ReflectiveOperationException ignored) {
		}
		return RoseInputBind.key(0);
	}

	private static void writeSoundPadBind(RoseInputBind bind) {
		try {
			Class<?> hooks = Class.forName("dev.telvanor.soundpad.TelvaNorSoundPadHooks");
			// Reflection failures are swallowed, so the reopened screen shows whatever
			// readSoundPadBind then returns.
			hooks.getMethod("setOpenMenuBind", RoseInputBind.class).invoke(null, bind);
		} catch (ReflectiveOperationException ignored) {
		}
	}

	private void reopen() {
		// Builds a new instance with the same parent and tab; every widget and label is rebuilt
		// from the current config.
		this.field_22787.method_1507(new TelvaNorScreen(this.parent, this.tab));
	}

	private class_4185 toggleButton(int cx, int y, boolean on, Runnable toggle) {
		// Toggles flip the config field, save, and reopen, so the label state and any dependent
		// rows update immediately.
		return class_4185.method_46430(stateLabel(on), b -> {
			toggle.run();
			TelvaNorConfig.INSTANCE.save();
			this.reopen();
		}).method_46434(cx - BTN_W / 2, y, BTN_W, BTN_H).method_46431();
	}

	private class_5676<Integer> strengthButton(int cx, int y, int current, IntConsumer onChange) {
		// Cycles through 25, 50, 75 and 100. The stored value is first snapped to the nearest
		// level, and each change is passed to onChange and saved.
		return class_5676.method_32606(v -> class_2561.method_43469("text.telvanor.menu.strength", v),
				nearestStrength(current)).method_32624(25, 50, 75, 100).method_32617(cx - BTN_W / 2, y,
				BTN_W, BTN_H, class_2561.method_43473(), (btn, value) -> {
					onChange.accept(value);
					TelvaNorConfig.INSTANCE.save();
				});
	}

	private static class_2561 stateLabel(boolean on) {
		return class_2561.method_43471(on ? "text.telvanor.menu.state.on" : "text.telvanor.menu.state.off")
				.method_27692(on ? class_124.field_1060 : class_124.field_1061);
	}

	private static String shortMicName(String id) {
		// Ids of up to 36 characters are shown whole; longer ones become their first 33 characters
		// plus "...", which is 36 characters in total.
		return id.length() <= 36 ? id : id.substring(0, 33) + "...";
	}

	private static int nearestStrength(int value) {
		// Picks the level with the smallest distance. For example, 60 gives 50 (distance 10
		// against 15), anything below 25 gives 25, and anything above 100 gives 100. Adjacent
		// levels are 25 apart, so an integer can never fall exactly between two of them.
		int[] levels = {25, 50, 75, 100};
		int best = levels[0];
		int bestDiff = Math.abs(value - best);
		for (int level : levels) {
			int diff = Math.abs(value - level);
			if (diff < bestDiff) {
				best = level;
				bestDiff = diff;
			}
		}
		return best;
	}

	@Environment(EnvType.CLIENT)
	private record FieldLabel(int x, int y, class_2561 text) {
	}

	@Environment(EnvType.CLIENT)
	private enum Tab {
		GENERAL,
		PLAYERS,
		MICROPHONE,
		DISPLAY
	}

	@Environment(EnvType.CLIENT)
	private enum BindTarget {
		PTT,
		MIC_MUTE,
		SOUNDPAD_MENU
	}
}
