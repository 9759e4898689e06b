package br.ufrn.imd.obd.commands.fuel;

import br.ufrn.imd.obd.commands.PercentageObdCommand;
import br.ufrn.imd.obd.enums.FuelTrim;

public class FuelTrimCommand extends PercentageObdCommand {

  /**
   * <p>Constructor for FuelTrimCommand.</p>
   * 
   * @param trimBank
   *            a {@link br.ufrn.imd.obd.enums.FuelTrim} object.
   */
  public FuelTrimCommand(final FuelTrim trimBank) {
    super(trimBank.getValue());
  }
  public FuelTrimCommand() {
    this(FuelTrim.SHORT_TERM_BANK_1);
  }
  @Override
  protected void performCalculations() {
    // Scales the third buffer byte so 128 maps to 0%: 0 gives -100%, 128 gives 0%, and 255 gives
    // 99.21875%.
    percentage = buffer.get(2).intValue() * 0.78125F - 100.0F;
  }

  /**
   * <p>getBank.</p>
   * 
   * @return a {@link java.lang.String} object.
   */
  public final String getBank() {
    return getName();
  }
}
