package com.sellevo.giaterm.obd;

/**
 * Constants are listed with AUTO first. Reordering them changes ordinal(), and with it any mapping
 * based on ordinals.
 */
public enum OBDProtocol
	{
		/**
		 * Automatic mode
		 */
		AUTO("Auto"),
		/**
		 * SAE J1850 PWM
		 */
		SAE_J1850_PWM("SAE J1850 PWM"),
		/**
		 * SAE J1850 VPW
		 */
		SAE_J1850_VPW("SAE J1850 VPW"),
		/**
		 * ISO 9141-2 
		 */
		ISO_9141_2("ISO 9141-2"),
		/**
		 * ISO 14230-4 KWP 5baud
		 */
		ISO_14230_4_KWP("ISO 14230-4 (KWP 5BAUD)"),
		/**
		 * ISO 14230-4 KWP Fast
		 */
		ISO_14230_4_KWP_FAST("ISO 14230-4 (KWP FAST)"),
		/**
		 * ISO 15765-4 CAN (11 bit ID, 500 kbit/s)
		 */
		ISO_15765_4_CAN("ISO 15765-4 (CAN 11/500)"),
		/**
		 * ISO 15765-4 CAN (29 bit ID, 500 kbit/s)
		 */
		ISO_15765_4_CAN_B("ISO 15765-4 (CAN 29/500)"),
		/**
		 * ISO 15765-4 CAN (11 bit ID, 250 kbit/s)
		 */
		ISO_15765_4_CAN_C("ISO 15765-4 (CAN 11/250)"),
		/**
		 * ISO 15765-4 CAN (29 bit ID, 250 kbit/s)
		 */
		ISO_15765_4_CAN_D("ISO 15765-4 (CAN 29/250)"),
		/**
		 * SAE J1939 CAN (29 bit ID, 250 kbit/s)
		 */
		SAE_J1939_CAN("SAE J1939 (CAN 29/250)"), ;

		private String description;

		private OBDProtocol(String description)
			{ this.description = description; }

		/**
		 * Human-readable label, which differs from name(); e.g. ISO_15765_4_CAN_B shows as "ISO
		 * 15765-4 (CAN 29/500)".
		 */
		public String getDescription()
			{ return description; }
	}
