/* packages "org.slf4j.simple" */
module org.slf4j.simple {
    requires org.slf4j;

    // Registers the relocated simple provider for SLF4J's ServiceLoader lookup.
    provides org.slf4j.spi.SLF4JServiceProvider with com.lanlavik.libs.slf4j.simple.SimpleServiceProvider;
}
