package jalbelix.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

public class UnitsTest {

  private static double convert(BaseUnit unit, String value, String from, String to) throws Exception {
    java.util.List<String> units = java.util.Arrays.asList(unit.getAllUnits());
    return Double.parseDouble(unit.convertUnit(value, units.indexOf(from), units.indexOf(to)));
  }

  @Test
  public void unitsConvertThroughTheirBaseUnit() throws Exception {
    assertEquals(5280.0, convert(new DistanceUnit(), "1", "mile", "foot"), 1e-6);
    assertEquals(3.785411784, convert(new VolumeUnit(), "1", "gallons (US)", "liters"), 1e-9);
    assertEquals(1728.0, convert(new VolumeUnit(), " 1 ", "cubic feet", "cubic inches"), 1e-6);
    assertEquals(16.0, convert(new WeightUnit(), "1", "pound", "ounce"), 1e-9);
    assertEquals(100.0, convert(new TemperatureUnit(), "212", "\u00B0 Fahrenheit", "\u00B0 Celsius"), 1e-9);
    assertEquals(273.15, convert(new TemperatureUnit(), "0", "\u00B0 Celsius", "Kelvin"), 1e-9);
    assertEquals(6.2415e18, convert(new EnergyUnit(), "1", "joule (J)", "electronvolt (eV)"), 1e14);
  }

  @Test
  public void inputThatIsNoNumberIsRefused() {
    assertEquals("Input not found",
        assertThrows(UnitException.class, () -> new VolumeUnit().convertUnit("  ", 0, 1)).getMessage());
    assertEquals("abc : not a valid input",
        assertThrows(UnitException.class, () -> new DistanceUnit().convertUnit("abc", 0, 1)).getMessage());
  }
}
