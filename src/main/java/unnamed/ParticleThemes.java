/*
 * Defines the selectable color themes, each tying an action-bar style resource to a display label
 * and a control color resource, plus the list of themes offered.
 */
package unnamed;

import com.jalrelia.yidian.R;

public final class ParticleThemes
{
	public static enum ParticleTheme
	{
        NIGHT(R.style.ParticleTheme_Actionbar_Night, "Night", R.color.particle_black),
        BLACK(R.style.ParticleTheme_Actionbar_Black, "Black", R.color.particle_control_black),
        BLUE(R.style.ParticleTheme_Actionbar_Blue, "Blue", R.color.particle_control_blue),
        RED(R.style.ParticleTheme_Actionbar_Red, "Red", R.color.particle_control_red),
        ORANGE(R.style.ParticleTheme_Actionbar_Orange, "Orange", R.color.particle_control_orange),
        PINK(R.style.ParticleTheme_Actionbar_Pink, "Pink", R.color.particle_control_pink),
        WATERMELON(R.style.ParticleTheme_Actionbar_Watermelon, "Water Melon", R.color.particle_control_watermelon);

		public int styleRes;
		public String label;
		public int controlColorRes;

		private ParticleTheme(final int styleRes, final String label, final int controlColorRes)
		{
			this.styleRes = styleRes;
			this.label = label;
			this.controlColorRes = controlColorRes;
		}

		public static ParticleTheme fromLabel(final String label)
		{
			// Case-insensitive linear match on the label, null when nothing matches; "water melon"
			// finds WATERMELON but "watermelon" does not, because of the space.
			for (final ParticleTheme theme: values())
				if (theme.label.equalsIgnoreCase(label))
					return theme;

			return null;
		}
	}

	/**
	 * Lists six of the seven themes, leaving out NIGHT.
	 */
	public static ParticleTheme[] themes = new ParticleTheme[]
	{
			ParticleTheme.BLACK,
			ParticleTheme.BLUE,
			ParticleTheme.RED,
			ParticleTheme.ORANGE,
			ParticleTheme.PINK,
			ParticleTheme.WATERMELON,
	};
}
